/*
 * Simulates a zoo visitor: enterZoo or spawnAroundAttraction picks a random texture type and fills
 * a list of attraction cells, then repeated act() calls drive a state machine from Fresh through
 * walking to each attraction, timed idle poses there, and back out to the entrance.
 * visitNextAttraction pops attractions off the end of that list and asks walkToAttraction for a
 * road path, while setPathUsed keeps the pathInUse flag on the road cell being used. When the list
 * is empty the avatar walks back to its entrance, and leaveZoo hides it and marks it Out.
 * getTextures turns the current state and orientation into the frame file names built by
 * createTexturesDictionary.
 */
package com.belratix.creature.model;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.view.CreatureAvatarDriveStar;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreatureAvatar extends AvatarBase {

    /**
     * Used as a stack: visitNextAttraction takes from the end, so attractions are visited in
     * reverse of the order they were picked.
     */
    protected ArrayList<Cell> attractionsToVisit;
    /**
     * A negative x marks a position not yet resolved; entrancePosition() replaces it with a random
     * road cell on first use.
     */
    protected Vertex entrancePosition;
    /**
     * These three flags stop each idle pose from being chosen again by the pose transitions at the
     * same attraction; visitNextAttraction clears them.
     */
    protected boolean hasTakenPicture;
    protected boolean hasPonder;
    protected boolean hasKneel;
    /**
     * The attraction cell being walked to, or null while none is.
     */
    protected Cell destination;
    /**
     * The road cell beside the destination whose pathInUse flag this avatar has set; only
     * setPathUsed should change it.
     */
    protected Cell pathUsed;
    /**
     * Start time of the current idle pose, compared against timeForAvatarAction.
     */
    protected double timeAvatarStartAction;
    /**
     * Arrival time at the current attraction; the whole stay, poses included, is measured from
     * here.
     */
    protected double timeAvatarReachedAttraction;
    /**
     * Maps an action key to a map from rotation string to that action's list of frame file names.
     */
    protected StormHashMap texturesDictionary;
    /**
     * Texture name prefix drawn from the avatarTextures data list.
     */
    public String avatarType;

    @Override
    public void reset(){
        // Leaving first releases the road cell flag and the associated view before the base state
        // is reset.
        leaveZoo();
        super.reset();
    }
    public void enterZoo(){        
        // Sentinel with negative x, resolved later to a random road cell by entrancePosition().
        entrancePosition = Vertex.make(-1,0,-1);
        Board currentBoard = Board.currentBoard();
        if(currentBoard == null){
            return;
        }

        // The pathfinder must exist before any setPath call that walkToAttraction makes.
        if(currentBoard.pathFinder() == null){
            currentBoard.setupPathfinder();
        }
        // Without roads there is no entrance to resolve or path to walk, so the avatar stays
        // unplanned.
        if(currentBoard.allRoads == null || currentBoard.allRoads.size() == 0){
            return;
        }

        randomizeType();

        // Copies let pickNextAttraction remove candidates without changing the board's own lists.
        ArrayList<Cell> stores = new ArrayList<Cell>(currentBoard.allStores);        
        ArrayList<Cell> animals = new ArrayList<Cell>(currentBoard.allAnimals);        
        AppConstants appConstants = GameContext.instance().appConstants;
        // Base count shifted up or down by up to deviation minus one; base 5 with deviation 3
        // yields 3 to 7. The deviation constant must be positive, as Random.nextInt throws for a
        // bound of zero or less.
        int numberOfAnimalsToVisit = appConstants.numberOfAnimalsToSee + (random.nextBoolean() ? 1 : -1)*random.nextInt(appConstants.maxDeviationOfNumOfAnimalsToSee);
        int numberOfStoresToVisit = appConstants.numberOfStoresToVisit + (random.nextBoolean() ? 1 : -1)*random.nextInt(appConstants.maxDeviationOfNumOfStoresToVisit);
        attractionsToVisit = new ArrayList<Cell>();
        boolean lastOneWasStore = false;
        while(numberOfStoresToVisit > 0 || numberOfAnimalsToVisit > 0){
            //pick from both animal and stores
            if(!stores.isEmpty() && numberOfStoresToVisit>0 && (animals.isEmpty() || (!lastOneWasStore && random.nextBoolean()))){
                pickNextAttraction(stores);
                numberOfStoresToVisit--;
                lastOneWasStore = true;
            }
            else{
                lastOneWasStore = false;
                // This ends the whole plan once animals are exhausted or their quota is spent,
                // even if store quota is left.
                if(animals.isEmpty() || numberOfAnimalsToVisit<=0){
                    break;
                }
                pickNextAttraction(animals);
                numberOfAnimalsToVisit--;
            }
        }
        
        // The first call resolves the entrance sentinel and caches it, so the second call reads
        // the same road cell for z.
        x = entrancePosition().x;
        z = entrancePosition().z;
        avatarOrientation = 2;
        state = AvatarState.Fresh;
        // Fresh makes act() start the first walk at once.
        act();
    }

    /**
     * Sets the facing from the offset between the two points, testing +z, +x, -z and -x in that
     * order with a 0.5 threshold, so z wins ties; from (0,0,0) to (3,0,1) the z offset 1 gives
     * orientation 0. If both offsets are within 0.5 the facing is left unchanged.
     */
    public void setAvatarOrientationTargetPosition(Vertex targetPosition, Vertex entrancePosition){
        if((targetPosition.z - entrancePosition.z) > 0.5){    
            avatarOrientation = 0;
        }
        else if((targetPosition.x - entrancePosition.x) > 0.5){
            avatarOrientation = 1;
        }
        else if((entrancePosition.z - targetPosition.z) > 0.5){
            avatarOrientation = 2;
        }
        else if((entrancePosition.x - targetPosition.x) > 0.5){
            avatarOrientation = 3;
        }
    }

    /* calculate the distance and the validPaths for attractions give
    * return valid path if we found the path that has distance = condition.distance
    * return null for valid path if none is found
    */
    protected Cell pickPathCellFrom(Cell attraction, int distance){
        Board currentBoard = Board.currentBoard();
        if(currentBoard == null){
            return null;
        }

        // The roads around the attraction only gate the search; the returned cell need not be one
        // of them.
        List<Cell> validRoads = currentBoard.validPathsAroundCell(attraction);
        if(validRoads == null || validRoads.isEmpty()){
            return null;
        }
        // Returns the first road cell in board order whose Manhattan distance from the attraction
        // equals distance times 120 exactly; distance 2 needs 240.
        for(Cell cell: currentBoard.getCells()){
            if(cell.isRoad()){
                int cellDistance = Math.abs(cell.x - attraction.x) + Math.abs(cell.z - attraction.z);
                if(cellDistance == (distance * 120)){
                    return cell;
                }
            }
        }
        return null; 
    }

    /**
     * Places the avatar on a road cell at the given distance with a plan of this one attraction,
     * facing it; when no road cell matches, nothing changes.
     */
    public void spawnAroundAttraction(Cell attraction, int distance){
        Cell pathCellForSpawn = pickPathCellFrom(attraction, distance);
        if(pathCellForSpawn == null){
            return;
        }
        randomizeType();
        attractionsToVisit = new ArrayList<Cell>();
        attractionsToVisit.add(attraction);
        // The spawn cell also becomes the exit, so the avatar walks back to it when leaving.
        entrancePosition = pathCellForSpawn.point();
        Vertex targetPosition = attraction.point();
        setAvatarOrientationTargetPosition(targetPosition,entrancePosition);
        x = entrancePosition().x;
        z = entrancePosition().z;
        state = AvatarState.Fresh;
        act();

    }

    public void pickRandomAvatarType(){
        randomizeType();
    }
    
    public void randomizeType(){
        // Any exception while reading the data or building textures is swallowed, leaving the
        // previous type and textures in place; an empty list also leaves them unchanged.
        try{            
            List<?> animalsForZoo = GameContext.instance().driveStarData.getArray("avatarTextures");
            if(!animalsForZoo.isEmpty()){
                int randomIndex = random.nextInt(animalsForZoo.size());
                avatarType = (String)animalsForZoo.get(randomIndex);
                createTexturesDictionary();
            }
        }
        catch(Exception e){

        }
        
    }
    /**
     * Draws random candidates, removing each from the list, and appends the first one not under
     * construction, in preparation or being added; if every candidate is rejected the list ends
     * empty and nothing is appended.
     */
    public void pickNextAttraction(ArrayList<Cell> attractions){

        while(!attractions.isEmpty()){
            int randomIndex = random.nextInt(attractions.size());
            Cell attraction = attractions.get(randomIndex);
            attractions.remove(randomIndex);            
            if(attraction.isUnderConstruction() || attraction.isInPreparation() || attraction.isBeingAdded()){
                continue;
            }
            if(attraction!=null){
                if(attractionsToVisit == null){
                    attractionsToVisit = new ArrayList<Cell>();
                }
                attractionsToVisit.add(attraction);
            }
            return;//we have a pick
        }

    }

    /**
     * Clearing the plan and the path cell flag here lets another avatar use that cell and keeps
     * act() idle in every branch.
     */
    public void leaveZoo(){
        attractionsToVisit = null;
        state = AvatarState.Out;
        setHide(true);
        destination = null;
        setPathUsed(null);
        refreshView();
        clearAssociatedView();
    }

    @Override
	public boolean walking(){
        return (state == AvatarState.Walking || state == AvatarState.WalkingOut);
    }
    @Override
    public boolean isActive(){
        return (state != AvatarState.Out);
    }

    public Vertex point(){
        return Vertex.make(x, 0, z);
    }

    @Override
    public boolean act(){      
        if(state == AvatarState.Fresh){
            visitNextAttraction();
            // visitNextAttraction may already have switched to Leaving when no attraction is
            // reachable, and then the avatar is not shown.
            if (state != AvatarState.Leaving){
                setHide(false);
                refreshView();
            }
            return false;
        }
        if (state == AvatarState.VisitingAttraction) {
            // Waits until timeAtAttraction has passed since arrival; poses run inside that window,
            // so once they outlast it the avatar moves on at the next call.
            if(GameContext.instance().now() - timeAvatarReachedAttraction < GameContext.instance().appConstants.timeAtAttraction){
                return false;
            }
            visitNextAttraction();
            return true;
        }
        if (state == AvatarState.Ponder) {
            if(GameContext.instance().now() - timeAvatarStartAction < GameContext.instance().appConstants.timeForAvatarAction){
                return false;
            }
            // After timeForAvatarAction, 0 goes to Kneel and 1 to TakingPicture if not yet done at
            // this attraction; every other case ends the poses.
            int randNum = random.nextInt(3);
            if (hasKneel == false && randNum == 0) {
                state = AvatarState.Kneel;
                hasKneel = true;
            }
            else if (hasTakenPicture == false && randNum == 1) {
                state = AvatarState.TakingPicture;
                hasTakenPicture = true;
            }
            else{
                // The pose chosen on arrival does not set its flag, so it can occur once more; for
                // example Ponder, then Kneel, then Ponder again.
                state = AvatarState.VisitingAttraction;
            }
            timeAvatarStartAction = GameContext.instance().now();
            return true;
        }
        if (state == AvatarState.Kneel) {
            if(GameContext.instance().now() - timeAvatarStartAction < GameContext.instance().appConstants.timeForAvatarAction){
                return false;
            }
            int randNum = random.nextInt(3);
            
            if (hasPonder == false && randNum == 0){
                state = AvatarState.Ponder;
                hasPonder = true;
            }
            
            else if (hasTakenPicture == false && randNum == 1){
                state = AvatarState.TakingPicture;
                hasTakenPicture = true;
            }
            else{
                state = AvatarState.VisitingAttraction;
            }
            timeAvatarStartAction = GameContext.instance().now();
            return true;
        }
        if (state == AvatarState.TakingPicture) {
            if(GameContext.instance().now() - timeAvatarStartAction < GameContext.instance().appConstants.timeForAvatarAction){
                return false;
            }
            int randNum = random.nextInt(3);
            if (hasPonder == false && randNum == 0){
                state = AvatarState.Ponder;
                hasPonder = true;
            }
            else if (hasKneel == false && randNum == 1){
                state = AvatarState.Kneel;
                hasKneel = true;
            }
            else{
                state = AvatarState.VisitingAttraction;
            }
            timeAvatarStartAction = GameContext.instance().now();
            return true;
        }
        if (state == AvatarState.Walking){
            if (reachedDestination) {
                turnToCell(destination);
                destination = null;
                // Arrival picks one pose evenly from three and starts both the pose timer and the
                // stay timer.
                int randNum = random.nextInt(3);
                if (randNum == 0){
                    state = AvatarState.TakingPicture;
                }
                else if (randNum == 1){
                    state = AvatarState.Ponder;
                }
                else{
                    state = AvatarState.Kneel;
                }
                timeAvatarStartAction = GameContext.instance().now();
                timeAvatarReachedAttraction = GameContext.instance().now();
                return true;
            } else {
                return false;
            }

        }
        if (state == AvatarState.Leaving) {
            // No path back to the entrance makes the avatar vanish on the spot instead of walking
            // out.
            if (!setPath(point(), entrancePosition(), Board.currentBoard().pathFinder())) {
                leaveZoo();
                return false;
            }
            reachedDestination = false;
            // Restarts step interpolation for the new path.
            stepProgress = 0;
            state = AvatarState.WalkingOut;
            return false;
        }
        if (state == AvatarState.WalkingOut){
            if (reachedDestination) {
                leaveZoo();
            }
            return false;
        }
        return false;
    }

    /**
     * Resets the pose flags and path cell, then pops attractions from the end until one can be
     * walked to; unreachable ones are dropped for good, and an empty or missing list switches to
     * Leaving.
     */
    public void visitNextAttraction(){
        setPathUsed(null);
        hasTakenPicture = false;
        hasKneel = false;
        hasPonder = false;
        if(attractionsToVisit != null){ 
            do{
                if(attractionsToVisit.isEmpty()){
                    destination = null;
                    state = AvatarState.Leaving;
                    return;
                }
                destination = attractionsToVisit.remove(attractionsToVisit.size()-1);
            }while(!walkToAttraction(destination));
        }
        else{
            destination = null;
            state = AvatarState.Leaving;
        }
    }

    @Override
    public boolean processActionAnimation(){
        return false;
    }

    @SuppressWarnings("unchecked")
	public void createTexturesDictionary(){
    	// Frame count per action; each count sets how many numbered files are generated.
    	StormHashMap actionsFrameDict = new StormHashMap();
        actionsFrameDict.put("walk", 6);
        actionsFrameDict.put("stand", 1);
        actionsFrameDict.put("ponder", 3);
        actionsFrameDict.put("kneel", 4);
        actionsFrameDict.put("camera", 4);
        texturesDictionary = new StormHashMap();
        // Needs avatarType already set, as randomizeType does before calling this.
        for(String actionType: actionsFrameDict.keySet()){
        	StormHashMap actionDict = new StormHashMap();
            for (String directionSuffix: Item.ROTATION_STRINGS){
            	ArrayList<String> frames = new ArrayList<String>(actionsFrameDict.getInt(actionType));
                for (int frameIndex = 0; frameIndex < actionsFrameDict.getInt(actionType); ++frameIndex){
                   // For walk this yields six names per direction, frame numbers 0000 to 0005, in
                   // the form type_walk_direction_NNNN.s8i.
                   String fileName = String.format("%s_%s_%s_%04d.s8i", avatarType, actionType, directionSuffix, frameIndex);
                   frames.add(fileName);
                }
                actionDict.put(directionSuffix, frames);
            }
            texturesDictionary.put(actionType, actionDict);
        }
    }

    /**
     * Only the frame sets of rotation strings 1 and 2 are read: orientation 0 reuses 1's frames
     * and orientation 3 or any other value reuses 2's. Requires createTexturesDictionary to have
     * run.
     */
    @Override
	public List<String> getTextures(){
        String[] orientationMapper = Item.ROTATION_STRINGS;
        StormHashMap actionDictionary;
        actionDictionary = texturesDictionary.getDictionary(texturesActionKeyForCurrentState());
        int orientation = avatarOrientation();
        if (orientation == 1 || orientation == 2) {
            return (ArrayList<String>)actionDictionary.get(orientationMapper[orientation]);
        }
        else if (orientation == 0) {
            return (ArrayList<String>)actionDictionary.get(orientationMapper[1]);
        }
        else {
            return (ArrayList<String>)actionDictionary.get(orientationMapper[2]);
        }
    }

    public Cell findPathToStandOnFromFreePaths(ArrayList<Object> freePaths , ArrayList<Object> allPaths){
        return null;
    }

    /**
     * These keys match the action names in texturesDictionary; Fresh, VisitingAttraction, Leaving
     * and Out all show the standing frame.
     */
    public String texturesActionKeyForCurrentState(){        
        switch (state) {
            case Walking:
            case WalkingOut:
                return "walk";

            case TakingPicture:
                return "camera";

            case Ponder:
                return "ponder";

            case Kneel:
                return "kneel";

            default:
                return "stand";
        }
    }

    @Override
    public DriveStar driveStarInstanceForThisModel(){
        return new CreatureAvatarDriveStar(this);
    }

    /**
     * Resets step progress, then sets a path to the first road cell around the attraction that the
     * pathfinder accepts and switches to Walking, facing the attraction. Returns false with the
     * state unchanged when there is no board or no candidate succeeds.
     */
    public boolean walkToAttraction(Cell someDestination){
        stepProgress = 0;
        Board currentBoard = Board.currentBoard();
        if(currentBoard == null){
            return false;
        }
        List<Cell> validPaths = currentBoard.validPathsAroundCell(someDestination);
        // Each path is tried once, in random order.
        Collections.shuffle(validPaths, random);
        for(int i = 0; i < validPaths.size(); ++i){
            Cell aPath = validPaths.get(i);
            if(setPath(point(), aPath.getPoint(), currentBoard.pathFinder())){
                destination = someDestination;
                turnToCell(destination);
                reachedDestination = false;
                state = AvatarState.Walking;
                setPathUsed(aPath);
                return true;
            }
        }   
        return false;
    }

    protected void setPathUsed(Cell aPath){
        // Passing the same cell does nothing, so its flag is not cleared and set again.
        if (aPath == pathUsed) {
            return;
        }
        // Releases the previous cell before claiming the new one, so this avatar flags at most one
        // cell at a time.
        if (pathUsed != null) {
            pathUsed.pathInUse = false;
        }
        pathUsed = aPath;
        if (pathUsed != null) {
            pathUsed.pathInUse = true;
        }
    }

    /**
     * Returns the cached entrance; while x is negative and the board has roads, it picks a random
     * road cell, caches its point and returns that. A null field or a missing board returns the
     * stored value as it is.
     */
    protected Vertex entrancePosition(){
        Board currentBoard = Board.currentBoard();
        if(entrancePosition == null || currentBoard == null){
            return entrancePosition;
        }
        if(entrancePosition.x < 0){
            List<Cell> allRoads = currentBoard.allRoads;
            if(allRoads!=null && !allRoads.isEmpty()){
                int randomIndex = random.nextInt(allRoads.size());
                Cell entrance = allRoads.get(randomIndex);
                if(entrance!=null){
                    entrancePosition = entrance.getPoint();
                }
            }
           
        }
        return entrancePosition;
       
    }
    /**
     * With chance two in three (nextInt(3) gives 1 or 2) the poses end at once and the view is
     * forced to refresh; otherwise the state is kept.
     */
    public void doneTakingPictures() {
        if (random.nextInt(3) > 0) {
            state = AvatarState.VisitingAttraction;
            DriveStar associatedView = associatedView();
            if(associatedView!=null && associatedView instanceof AvatarDriveStar){
                AvatarDriveStar thisView = (AvatarDriveStar) associatedView;
                thisView.forceAvatarUpdate();
            }
        }
    }
    @Override
	public boolean hide(){
        GameActivity game = CallCenter.getGameActivity();
        return game.inMovingEditingMode() || state == AvatarState.Out;
    }
}
