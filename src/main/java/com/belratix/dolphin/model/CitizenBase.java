/*
 * Models a citizen that plays animations through its associated view and walks along a path of
 * vertices, moving its position according to the animation cycle. act and moveOnPath each build a
 * single Act, and play takes a whole script of Acts. All three go through playAct, which resets
 * the movement state, starts the view's animation and notifies the delegate. animationUpdated,
 * given a cycle value, moves the position along the current leg and calls
 * reachedCurrentDestination at each vertex. animationStopped reports the end of acting or moving
 * and then starts the script's next Act, if there is one.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.motionLib.MotionSystem;
import com.belratix.dolphin.view.CitizenDriveStarBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitizenBase extends DriveModel {

    /**
     * Receives start and end notices for acting and moving, plus the end of a whole script. Every
     * call passes this object cast to Citizen, so only a Citizen instance can report to it without
     * a ClassCastException.
     */
    public interface CitizenDelegate {

        public abstract void didStartActing(Citizen citizen);

        public abstract void didEndActing(Citizen citizen);

        public abstract void didStartMoving(Citizen citizen);

        public abstract void didEndMoving(Citizen citizen);

        public abstract void didFinishPlay(Citizen citizen);
    }

    /**
     * Pairs the key "id" with the field name citizenId. The map is handed, along with the
     * dictionary, to the super constructor.
     */
    static Map<String, String> fieldsMap = new HashMap<String, String>();
    /**
     * A leg no longer than this is treated as already reached, and the citizen passes it at once.
     */
    static final float ZERO_DISTANCE_THRESHOLD = 0.001F;
    public CitizenDelegate delegate;
    public Cell cell;
    public int itemId;
    public int citizenId;
    public int priority;
    public String name;
    public String animation;
    /**
     * This is -1 when the citizen is not moving. Otherwise it is the index in path of the vertex
     * the current leg heads for.
     */
    protected int currentPathIndex;
    public List<Vertex> path;
    public float scale;
    /**
     * Start of the current leg. The first playAct creates it, and later calls reuse it by copying
     * position into it.
     */
    protected Vertex lastPosition;
    protected int orientation;
    public Vertex position = Vertex.make(0.0f, 0.0f, 0.0f);
    /**
     * Animation cycle at which the current leg began, so each leg's distance is measured from its
     * own start.
     */
    private float lastPositionCycle;
    /**
     * Length of the current leg. When it is 0, animationUpdated leaves position unchanged.
     */
    private double currentMovingDistance;
    private Item cachedItem;
    /**
     * steps, pace and gait come from the animation timing and feed the distance formula in
     * animationUpdated.
     */
    private int steps;
    private float pace;
    private float gait;
    private List<Act> script;
    /**
     * This is -1 outside a script. Otherwise it is the index in script of the Act now playing.
     */
    private int currentActionIndex;

    static {
        fieldsMap.put("id", "citizenId");
    }

    public CitizenBase() {
        citizenId = 0;
        priority = 100;
        scale = 1.0f;
        orientation = 0;
        cachedItem = null;
    }

    /**
     * The defaults set by the no-argument constructor (priority 100, scale 1) are not applied
     * here.
     */
    public CitizenBase(StormHashMap dictionary) {
        super(dictionary, fieldsMap);
    }

    public String toString() {
        return String.format("Citizen citizenId: %d, itemId: %d, name: %s", citizenId, itemId, name);
    }

    public void initialize() {
    }

    public void dealloc() {
        name = null;
        animation = null;
        delegate = null;
        cachedItem = null;
        cell = null;
        if (script != null) {
            script.clear();
            script = null;
        }
        super.dealloc();
    }

    public boolean isTappable() {
        return false;
    }

    public Item item() {
        // Reloads whenever itemId no longer matches the cached item. Changing itemId is therefore
        // enough to switch items on the next call.
        if (cachedItem == null || (itemId != cachedItem.id)) {
            cachedItem = Item.loadById(itemId);
        }
        return cachedItem;
    }

    public Vertex position() {
        return position;
    }

    public void setPosition(final Vertex position) {
        this.position.set(position);
        // Zeroing the leg length stops animationUpdated from pulling the citizen back toward a
        // destination after a direct placement.
        currentMovingDistance = 0;
    }

    public Vertex worldPosition() {
        // Without a cell the local position is offset from a fresh default vertex.
        Vertex worldPoint = (cell != null) ? cell.getPoint() : Vertex.make();
        return worldPoint.add(position);
    }

    public String animationBaseName() {
        StormHashMap itemView = item().itemView;
        return itemView.getString("animationBaseName");
    }

    public StormHashMap animationTiming() {
        return animationTiming(animation);
    }

    public StormHashMap animationTiming(String animation) {
        StormHashMap result = null;
        Object animationTimings = item().animationTimings;
        // Returns null unless the item's animationTimings is a StormHashMap.
        if (animationTimings instanceof StormHashMap) {
            StormHashMap animationTimingsDictionary = (StormHashMap) animationTimings;
            result = animationTimingsDictionary.getDictionary(animation);
        }
        return result;
    }

    public void act(final String animation) {
        act(animation, 1, 1.0f);
    }

    public void act(final String animation, int times) {
        act(animation, times, 1.0f);
    }

    public void act(final String animation, int numberOfPlays, float speedScale) {
        // Setting -1 keeps animationStopped from carrying on with a script that was playing
        // before.
        currentActionIndex = -1;
        Act act = new Act();
        act.animation = animation;
        act.orientation = orientation;
        act.numberOfPlays = numberOfPlays;
        act.speedScale = speedScale;
        playAct(act);
    }

    public void moveToPosition(final Vertex position, final String animation) {
        moveToPosition(position, animation, 1.0f);
    }

    public void moveToPosition(final Vertex position, final String animation, final float speedScale) {
        List<Vertex> path = new ArrayList<Vertex>();
        path.add(position);
        moveOnPath(path, animation, speedScale);
    }

    public void moveOnPath(final List<Vertex> path, final String animation) {
        moveOnPath(path, animation, 1.0f);
    }

    private void moveToDestination() {
        // The current position becomes the leg's start. Example: from (0,0,0) to (3,4,0) the
        // length is sqrt(9+16+0) = 5.
        lastPosition.set(position);
        Vertex destination = path.get(currentPathIndex);
        float dx = destination.x - lastPosition.x;
        float dy = destination.y - lastPosition.y;
        float dz = destination.z - lastPosition.z;
        currentMovingDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);

    }

    public void moveOnPath(final List<Vertex> path, final String animation, final float speedScale) {
        // A null or empty path is ignored, and the running animation and state are left as they
        // are.
        if (path == null || path.size() == 0) {
            return;
        }
        currentActionIndex = -1;
        Act walk = new Act();
        walk.animation = animation;
        walk.orientation = orientation;
        walk.path.clear();
        walk.path.addAll(path);
        walk.numberOfPlays = 0;
        walk.speedScale = speedScale;
        playAct(walk);

    }

    private void playAct(Act act) {
        // A negative orientation keeps the citizen's current orientation.
        if (act.orientation >= 0) {
            orientation = act.orientation;
        }

        currentPathIndex = -1;
        if (lastPosition == null) {
            lastPosition = Vertex.make(position);
        }
        else {
            lastPosition.set(position);
        }
        lastPositionCycle = 0.0f;
        currentMovingDistance = 0;
        steps = 1;
        pace = 0.0f;
        gait = 1.0f;

        this.animation = act.animation;
        int numberOfPlays = act.numberOfPlays;

        boolean moving = false;
        // The associated view must be a CitizenDriveStarBase, or the cast throws.
        CitizenDriveStarBase driveStar = (CitizenDriveStarBase) associatedView();

        if (act.path != null && act.path.size() > 0) {
            if (path == null) {
            	path = new ArrayList<Vertex>();
            }
            path.clear();
            path.addAll(act.path);
            currentPathIndex = 0;

            // Without timing data, steps stays 1, gait stays 1 and pace stays 0, which keeps the
            // distance in animationUpdated at 0. A steps below 1 or a gait of 0 or less is raised
            // to 1.
            StormHashMap animationDic = animationTiming();
            if (animationDic != null) {
                steps = animationDic.getInt("steps");
            }

            if (steps < 1) {
                steps = 1;
            }

            if (animationDic != null) {
                pace = animationDic.getFloat("pace");
                gait = animationDic.getFloat("gait");
            }
            if (gait <= 0) {
                gait = 1.0f;
            }
            // A walk is always started with 0 plays; a non-path Act keeps its own count.
            numberOfPlays = 0;

            moveToDestination();
            moving = true;
        }

        // The animation starts before the zero-length check below, because
        // reachedCurrentDestination may call stopAnimation on it.
        driveStar.startAnimation(animationTiming(), animationBaseName(), numberOfPlays, act.speedScale);

        if (moving) {
            if (delegate != null) {
                delegate.didStartMoving((Citizen) this);
            }
            // If the first vertex is already within the threshold, the citizen goes straight on to
            // the next leg, or stops at once if the path has only that vertex.
            if (currentMovingDistance <= ZERO_DISTANCE_THRESHOLD) {
                currentMovingDistance = 0;
                reachedCurrentDestination();
            }
        }
        else if (delegate != null) {
            delegate.didStartActing((Citizen) this);
        }
    }

   
    public void play(final List<Act> script) {
        if (script == null || script.size() == 0) {
            return;
        }

        // Starting at index 0 marks a script as running, so animationStopped will advance through
        // it.
        currentActionIndex = 0;
        this.script = script;
        Act act = this.script.get(currentActionIndex);

        playAct(act);
    }

    /**
     * At the last vertex the animation is stopped; otherwise the next leg starts and the view
     * re-aims. A zero-length leg is passed at once.
     */
    private void reachedCurrentDestination() {
        if (currentPathIndex == (path == null ? -1 : path.size() - 1)) {
            CitizenDriveStarBase driveStar = (CitizenDriveStarBase) associatedView();
            driveStar.stopAnimation();
        }
        else {
            currentPathIndex++;
            moveToDestination();
            if (currentMovingDistance <= ZERO_DISTANCE_THRESHOLD) {
                currentMovingDistance = 0;
                reachedCurrentDestination();
                return;
            }

            CitizenDriveStarBase driveStar = (CitizenDriveStarBase) associatedView();
            driveStar.updateOrientation();
        }
    }

    public boolean shouldFlipHorizontally() {
        return false;
    }

    public void animationUpdated(float cycle) {
        // Distance follows pace * (c - sin(2π·steps·c) / (gait·2π·steps)), where c is the cycle
        // since the leg began. Example: pace 10, steps 1, gait 1 gives 5 at c = 0.5 (the sine is
        // 0) and about 0.91 at c = 0.25 (10 * (0.25 - 1/2π)).
        float currentCycle = cycle - lastPositionCycle;
        float distance = (float)(pace * (currentCycle - Math.sin(2 * Math.PI * steps * currentCycle)
                / (gait * 2 * Math.PI * steps)));
        if (currentMovingDistance > 0) {
            // On reaching or passing the vertex, position snaps to it and the next leg measures
            // from this cycle. Distance beyond the vertex is not carried over.
            if (distance >= currentMovingDistance) {
                // copy so that the path's vertices are not changed by later moves
                position.set(path.get(currentPathIndex));
                currentMovingDistance = 0;
                lastPositionCycle = cycle;
                reachedCurrentDestination();
            }
            else {
                // Linear interpolation along the leg. Example: with distance 2 on a leg of 5,
                // percent is 0.4, so a leg from (0,0,0) to (5,0,0) puts x at 2.
                float percent = (float)(distance / currentMovingDistance);
                Vertex destination = path.get(currentPathIndex);
                position.x = lastPosition.x + (destination.x - lastPosition.x) * percent;
                position.y = lastPosition.y + (destination.y - lastPosition.y) * percent;
                position.z = lastPosition.z + (destination.z - lastPosition.z) * percent;
            }
        }
    }

    public void animationStopped() {
        // An animation stop counts as the end of moving only while a path is active and its last
        // vertex is current. Every other stop is reported as the end of acting.
        if (currentPathIndex >= 0 && currentPathIndex >= (path == null ? -1 : path.size() - 1)) {
            currentPathIndex = -1;
            if (delegate != null) {
                delegate.didEndMoving((Citizen) this);
            }
        }
        else if (delegate != null) {
            delegate.didEndActing((Citizen) this);
        }

        // After the last Act the script ends with didFinishPlay. Otherwise the next Act is played
        // right away.
        if (currentActionIndex >= 0 && script != null && script.size() > 0) {
            if (currentActionIndex >= script.size() - 1) {
                currentActionIndex = -1;
                if (delegate != null) {
                    delegate.didFinishPlay((Citizen) this);
                }
            }
            else {
                currentActionIndex++;
                playAct(script.get(currentActionIndex));
            }
        }
    }

    public Cell tappedCell() {
        return cell;
    }

    public int level() {
        return 0;
    }

    public int orientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean preloadAnimation(String animation) {
        boolean loaded = false;
        String animationBaseName = animationBaseName();
        StormHashMap animationDic = animationTiming(animation);
        if (animationDic != null) {
            String fileName = animationDic.getString("file");
            if (fileName != null) {
                // The file path is the base name directly followed by the timing's "file" value
                // and ".json", for example "a" + "b" gives "ab.json". The result is true only when
                // MotionSystem returns a composition.
                String jsonFile = animationBaseName + fileName + ".json";
                if (MotionSystem.instance.compositionFromFile(jsonFile, animationBaseName) != null) {
                    loaded = true;
                }
            }
        }
        return loaded;
    }
}
