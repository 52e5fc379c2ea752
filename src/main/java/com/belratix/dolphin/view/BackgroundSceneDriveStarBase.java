/*
 * Builds a static background scene by parsing a binary .s8s asset inside the constructor and
 * turning each record into billboard, 3D-billboard or model primitives kept in three lists.
 * loadFromLocalDrive reads a file header, then a block of definitions that are parsed only to
 * advance the stream, then a block of placed objects, and finally the ground plot. readObject
 * dispatches each record by its type code. Each reader consumes its whole record before deciding,
 * from the draw flags and board, whether to build a template; instantiate deep-copies that
 * template into a list, and the reader then releases it. The clear methods and dealloc release
 * everything the lists own.
 */
package com.belratix.dolphin.view;

import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.utilities.DataReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundSceneDriveStarBase extends DriveStar {
	
	/**
	 * Record fields shared by all object types, filled by readHeader in stream order; type is set
	 * by the caller and runtimeFlags is zeroed rather than read.
	 */
	public static class Header {
		public String name;
		public int lod;
		public int uniqueId;
		public int instanceArray_enabled;
		public int instanceArray_limitToMapWidth;
		public int instanceArray_limitToMapHeight;
		public int instanceArray_count;
		public float instanceArray_stepSizeX;
		public float instanceArray_stepSizeZ;
		public int anchoredX;
		public int anchoredZ;
		public int sortInFront;
		public float x;
		public float y;
		public float z;
		public float mapOffsetX;
		public float mapOffsetY;
		public float mapOffsetZ;
		public int type;
		public int runtimeFlags;
	};
	
	/**
	 * These values are the type codes readObject matches against the int that starts each record;
	 * MODEL_PRIMITIVE is assigned inside readModel and has no case in readObject.
	 */
	public final static int BILLBOARD = 0;
	public final static int CUSTOM_BILLBOARD = 1;
	public final static int MODEL_3D = 2;
	public final static int MODEL_PRIMITIVE = 3;
	
	/**
	 * Chosen once in the constructor before loading; the readers consult them to skip building
	 * primitives of a disabled kind while still consuming that record's bytes.
	 */
	public boolean drawBillboards;
	public boolean draw3dBillboards;
	public boolean drawModels;
	
	/**
	 * Each list holds deep copies made by instantiate, plus the ground plot in billboards3d;
	 * entries are released through ownerRelease and dealloc when cleared.
	 */
	protected List<Primitive> billboards;
	protected List<Primitive> billboards3d;
	protected List<Primitive> models;
	

	public BackgroundSceneDriveStarBase(DriveModel model){
	    super(model);
	
	    
	    // If the device performance is not high end, do something for performance... 
	    if (AppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0) {
	        // Flat billboards and full models are turned off only in ANIMAL_STORY on a device
	        // reported as not high end; 3D billboards stay on in both branches.
	        drawBillboards = false;
	        draw3dBillboards = true;
	        drawModels = false;
	        
	    } else {
	        drawBillboards = true;
	        draw3dBillboards = true;
	        drawModels = true;
	    }
	    
	    // initialize matrices
	    setPosition(0, 0, 0);
	
	    // initialize arrays
	    billboards = new ArrayList<Primitive>();
	    // All three lists must exist before loading, because loadFromLocalDrive adds to them while
	    // this constructor is still running.
	    billboards3d = new ArrayList<Primitive>();
	    models = new ArrayList<Primitive>();
	    	    
	    // load 3D scene from binary file which is a special format
	    Board board = Board.currentBoard();
	    // Loading runs inside this constructor, so subclass overrides of backgroundFileName,
	    // groundBoundingBox or nightColor are called before the subclass's own fields are
	    // initialised.
	    String backgroundFile = board.background;
	    
	    // A null, empty or case-insensitive "empty" background falls back to the weather-based
	    // default; any other name gets the extension appended, e.g. "forest" loads "forest.s8s".
	    if (backgroundFile == null || backgroundFile.length() <= 0 || backgroundFile.toLowerCase().equals("empty")) {
	        loadFromLocalDrive(backgroundFileName());
	    } else {
	        loadFromLocalDrive(String.format("%s.s8s", backgroundFile));
	    }	
	}
	
	protected String backgroundFileName()
	{
	    // Any nonzero weather selects the night file, whereas loadGroundPlot tints the ground only
	    // for weather exactly 1.
	    String fileName = "backgroundDay.s8s";
	    Board board = Board.currentBoard();
	    if (board.weather != 0)
	    {
	        fileName = "backgroundNight.s8s";
	    }
	    
	    return fileName;
	}
	
	protected Rect groundBoundingBox()
	{
	    return BoardManager.instance().expansionBoundingBox();
	}
	
	public Color nightColor()
	{
		return new Color(110, 110, 128, 255);
	}
	
	/**
	 * Releases each owned primitive, then leaves the field null rather than empty.
	 */
	public void clearBillboards() {
		if (billboards != null) {
			for (Primitive bp : billboards) {
				bp.ownerRelease();
				bp.dealloc();
			}
			billboards.clear();
			billboards = null;			
		}		
	}

	public void clearModels() {
		if (models != null) {
			for (Primitive mp : models) {
				mp.ownerRelease();
				mp.dealloc();
			}
			models.clear();
			models = null;
		}
	}

	public void clearBillboard3ds() {
		if (billboards3d != null) {
			for (Primitive mp : billboards3d) {
				mp.ownerRelease();
				mp.dealloc();
			}
			billboards3d.clear();
			billboards3d = null;			
		}		
	}
	
	/**
	 * Releases all three lists before handing teardown to the parent.
	 */
	@Override
	public void dealloc() {
		clearBillboards();
		billboards = null;
		clearBillboard3ds();
		billboards3d = null;
		clearModels();
		models = null;
		
		super.dealloc();
	}

	@Override
	public void refresh(){	    
	}
	
    // reading the binary data
    protected void readHeader(Header header, DataReader reader) throws IOException {  
	    // Reads the common record prefix in a fixed order (a line, six ints, two floats, three
	    // ints, six floats), which must match the file byte for byte or every later field is
	    // misread.
	    header.name = reader.readLine();
	    header.lod = reader.readInt();
	    header.uniqueId = reader.readInt();
	    header.instanceArray_enabled = reader.readInt();
	    header.instanceArray_limitToMapWidth = reader.readInt();
	    header.instanceArray_limitToMapHeight = reader.readInt();
	    header.instanceArray_count = reader.readInt();
	    header.instanceArray_stepSizeX = reader.readFloat();
	    header.instanceArray_stepSizeZ = reader.readFloat();
	    header.anchoredX = reader.readInt();
	    header.anchoredZ = reader.readInt();
	    header.sortInFront = reader.readInt();
	    header.x = reader.readFloat();
	    header.y = reader.readFloat();
	    header.z = reader.readFloat();
	    header.mapOffsetX = reader.readFloat();
	    header.mapOffsetY = reader.readFloat();
	    header.mapOffsetZ = reader.readFloat();
	    header.runtimeFlags = 0;    
	}
	
    /**
     * Deep-copies the template so the caller keeps ownership of the original and releases it
     * afterwards; only copies end up in the array.
     */
    protected void instantiate(Primitive object, Header header, List<Primitive> array)
	{
	    Primitive copy = object.deepCopy();
	    if (copy != null) {
	        
	        Rect boardBoundingBox = BoardManager.instance().expansionBoundingBox();
	        Vertex pos = copy.getPosition();
	        
	        // Anchoring overrides the copy's position with the board's far edge plus the map
	        // offset, using bounding box values scaled by 1/120; e.g. box x 240, width 1200 and
	        // mapOffsetX 0.5 give 2 + 10 + 0.5 = 12.5.
	        if (0 != header.anchoredX) {
	            pos.x = boardBoundingBox.x / 120.0f + boardBoundingBox.width / 120.0f + header.mapOffsetX;
	        }
	        if (0 != header.anchoredZ) {
	            pos.z = boardBoundingBox.y / 120.0f + boardBoundingBox.height / 120.0f + header.mapOffsetZ;
	        }
	        
	        copy.setPosition(pos);
	        
	        // With instancing on, the copy serves only as a second template for a row of instances
	        // and is released once they are made; with instancing off, the copy itself is stored.
	        if (0 != header.instanceArray_enabled) {
	            // instantiation
	            if (0 < header.instanceArray_count) {
	                boolean passInstanceLogic = true;
	                // Instance i sits at pos plus i times the step size and takes header.y for
	                // height; e.g. pos.x 2, step 1.5 and a width limit of 5 give x 2 and 3.5, then
	                // x 5 stops the row.
	                for (int i = 0; i < header.instanceArray_count; i++) {
	                    Primitive copyInstance = copy.deepCopy();
	                    if (copyInstance != null) {
	                        passInstanceLogic = true;
	                        
	                        float instanceOffsetX = pos.x + i * header.instanceArray_stepSizeX;
	                        float instanceOffsetZ = pos.z + i * header.instanceArray_stepSizeZ;
	                        
	                        copyInstance.setPosition(instanceOffsetX, header.y, instanceOffsetZ);
	                        
	                        // If they have passed outer bound of the board, stop to instantiate more (and release it)
	                        if (0 != header.instanceArray_limitToMapWidth && copyInstance.getPosition().x >= boardBoundingBox.width / 120.0f) {
	                            passInstanceLogic = false;
	                        }
	                        if (0 != header.instanceArray_limitToMapHeight && copyInstance.getPosition().z >= boardBoundingBox.height / 120.0f) {
	                            passInstanceLogic = false;
	                        }
	                        
	                        // Hitting a limit releases the failing instance and the copy and
	                        // returns, so instances already added stay but no later index is
	                        // tried; a null deep copy simply skips its index.
	                        if (passInstanceLogic) {
	                            array.add(copyInstance);
	                        } else {
	                            copyInstance.ownerRelease();
	                            copyInstance.dealloc();
	                            
	                            copy.ownerRelease();
	                            copy.dealloc();
	                            return;
	                        }
	                    }
	                }
	            }
	            // Reached when the count is zero or negative or every instance fit; in both cases
	            // the intermediate copy is released.
	            copy.ownerRelease();
	            copy.dealloc();
	        } else {
	            // no instansiation
	            array.add(copy);
	        }
	    }
	}

    /**
     * Keeps the text after the last '/', e.g. "a/b/c.png" gives "c.png"; a string without '/'
     * comes back unchanged and one ending in '/' gives "".
     */
    protected String stringWithPathRemoved(String str) {
    	String str2 = str;
    	
        int index = str.lastIndexOf('/');
        if (-1 != index) {
            str2 = str.substring(index + 1);
        }
        
        return str2;
	}    

    /**
     * Reads the whole record, including two trailing ints whose values are discarded, before any
     * early return, so the next record starts at the right byte.
     */
    protected void readBillboard(DataReader reader, boolean instance) throws IOException {
        Header header = new Header();
        header.type = BILLBOARD;
        readHeader(header, reader);
        
        // common items end

        reader.readInt();
        reader.readInt();
        
        if(!drawBillboards || !instance){
            return;
        }
            
        BillboardPrimitive billboard = new BillboardPrimitive(this);
        // A sortInFront of exactly 1 puts the billboard on layer 101; any other value puts it on
        // 100.
        if (header.sortInFront == 1) {
            billboard.setLayer(101);
        } else {
            billboard.setLayer(100);
        }
        billboard.priority = 0;
        billboard.setPosition(header.x, header.y, header.z);
        billboard.setOffset(0, 0, 0);
        // instantiate stores only copies, so the template built here is released right after.
        instantiate(billboard, header, billboards);
        billboard.ownerRelease();
        billboard.dealloc();
	}

    protected void readCustomBillboard(DataReader reader, boolean instance) throws IOException {
        Header header = new Header();
        header.type = CUSTOM_BILLBOARD;
        
        readHeader(header, reader);

        // common items end
        
        String fileName = reader.readLine();        
        float offsetX = reader.readFloat();
        float offsetY = reader.readFloat();
        float offsetZ = reader.readFloat();
        // Offsets from the file are shifted by fixed amounts before use, e.g. an x offset of 0
        // becomes 0.65.
        offsetX += 0.65f;
        offsetY += 0.5f;
        offsetZ += 0.65f;
        float width = reader.readFloat();
        float height = reader.readFloat();
        int r = reader.readInt();
        int g = reader.readInt();
        int b = reader.readInt();
        int a = reader.readInt();
        
        int uid = header.uniqueId;
        // Ids matched by isWall, isEntrance or isFlower are built even with drawBillboards off,
        // but those checks are true only under ZOO2_STORY; the full record is already consumed
        // either way.
        if(drawBillboards || isWall(uid) || isEntrance(uid) || isFlower(uid)){
            
            if(instance){
                String textureFile = stringWithPathRemoved(fileName);
                BillboardPrimitive billboard = new BillboardPrimitive(this);
                if (header.sortInFront == 1) {
                    billboard.setLayer(101);
                } else {
                    billboard.setLayer(100);
                }
                billboard.priority = 0;
                billboard.setTextureFile(textureFile);
                billboard.setPosition(header.x, header.y, header.z);
                billboard.setOffset(offsetX, offsetY, offsetZ);
                billboard.setWidth(width);
                billboard.setHeight(height);
                billboard.color.set(r, g, b, a);
                instantiate(billboard, header, billboards);
                billboard.ownerRelease();
                billboard.dealloc();    
            }
        }
	}

    /**
     * A drawWithBillboards value of 1 makes a Billboard3DPrimitive holding a Model3D, stored in
     * billboards3d; any other value makes a ModelPrimitive stored in models, each kind gated by
     * its own draw flag.
     */
    public void readModel(DataReader reader, boolean instance) throws IOException {
        Header header = new Header();
        readHeader(header, reader);
        
        String textureFile = reader.readLine();
        String filename = reader.readLine();
        float offsetX = reader.readFloat();
        float offsetY = reader.readFloat();
        float offsetZ = reader.readFloat();
        float scale = reader.readFloat();
        int drawWithBillboards = reader.readInt();
        
        // Definition records, read with instance false, end here after all their fields are
        // consumed.
        if (!instance)
			return;
            
        textureFile = stringWithPathRemoved(textureFile);
        filename = stringWithPathRemoved(filename);
        
        if (drawWithBillboards == 1) {
            if (!draw3dBillboards)
				return;
            
            header.type = MODEL_3D;
            Billboard3DPrimitive billboard = new Billboard3DPrimitive(this);
            if (header.sortInFront == 1) {
                billboard.setLayer(101);
            } else {
                billboard.setLayer(100);
            }
            billboard.priority = 0;
            
            Model3D model = new Model3D();
            model.loadWithFileName(filename);
            billboard.addModel(model);
            
            billboard.setTextureFile(textureFile);
            billboard.setPosition(header.x, header.y, header.z);
            billboard.setOffset(offsetX, offsetY, offsetZ);
            billboard.setScale(scale);
            instantiate(billboard, header, billboards3d);
            billboard.ownerRelease();
            billboard.dealloc();
        } else {
            if (!drawModels)
				return;
                
            header.type = MODEL_PRIMITIVE;
            ModelPrimitive primitive = new ModelPrimitive(filename);
            primitive.setOwner(this);
            // Model primitives get their x and z offsets lowered by 0.5, e.g. a file offset of 0.5
            // becomes 0.
            offsetX += -0.5f;
            offsetZ += -0.5f;
            primitive.setTextureFile(textureFile);
            primitive.setPosition(header.x, header.y, header.z);
            primitive.setOffset(offsetX, offsetY, offsetZ);
            primitive.setScale(scale);
            instantiate(primitive, header, models);
            primitive.ownerRelease();
            primitive.dealloc();
        }
	}

    /**
     * Used for the second block of the file, whose records are actually placed.
     */
    protected void readAndInstanceObject(DataReader reader) throws IOException {
        readObject(reader, true);
	}
	
    protected void readObject(DataReader reader, boolean instance) throws IOException {
    	
    	// Type code 2 routes to readModel, which itself decides between MODEL_3D and
    	// MODEL_PRIMITIVE; a code not listed here consumes nothing beyond the type int.
    	int type = reader.readInt();
        switch (type) {
	        case BILLBOARD: {
	            // billboard
	            readBillboard(reader, instance);
	            break;
	        }
	        case CUSTOM_BILLBOARD: {
	            // custom billboard
	            readCustomBillboard(reader, instance);
	            break;
	        }
	        case MODEL_3D: {
	            // model
	            readModel(reader, instance);
	            break;
	        }
	        default:
	            break;
	    }
	}

	
    /**
     * Builds one ground quad from ground.obj, sized to groundBoundingBox scaled by 1/120 and
     * centred on it; e.g. a box at 0,0 of 2400 by 1200 gives scale 20, 1, 10, position 10, -0.01,
     * 5, and texture repeat factors multiplied by 20 and 10.
     */
    protected void loadGroundPlot(DataReader reader) throws Exception {
        String groundTextureFile = reader.readLine();
        float textureScaleWidth = reader.readFloat();
        float textureScaleHeight = reader.readFloat();
        
        Billboard3DPrimitive primitive = new Billboard3DPrimitive(this);
        primitive.setLayer(1);
        
        Model3D model = new Model3D();
        model.loadWithFileName("ground.obj");
        primitive.addModel(model);
        primitive.setTextureFile(stringWithPathRemoved(groundTextureFile));
        
        Rect boardBoundingBox = groundBoundingBox();
        float boardX = boardBoundingBox.x / 120.0f;
        float boardZ = boardBoundingBox.y / 120.0f;
        float boardWidth = boardBoundingBox.width / 120.0f;
        float boardHeight = boardBoundingBox.height / 120.0f;
        
        primitive.setTextureScaleX(textureScaleWidth * boardWidth);
        primitive.setTextureScaleY(textureScaleHeight * boardHeight);
        primitive.setScale(boardWidth, 1, boardHeight);
        primitive.setPosition(boardX + boardWidth / 2, -0.01f, boardZ + boardHeight / 2);
        
        Board board = Board.currentBoard();
        // The night tint applies only for weather exactly 1 and only outside an arena board.
        if (board.weather == 1 && !GameContext.instance().isCurrentBoardArena()) {
            primitive.setColor(nightColor());
        }
        
        // Added straight to billboards3d on layer 1, whatever draw3dBillboards says.
        billboards3d.add(primitive);
	}	

    /**
     * Expects a file header of one line and three ints, then a counted block of definitions read
     * without building anything, then a counted block of placed objects, then the ground plot
     * fields.
     */
    public void loadFromLocalDrive(String fileName){
        
        DataInputStream bytes = null;
        
        try {
            bytes = new DataInputStream(CallCenter.getGameActivity().getAssets().open(fileName));
            if(bytes != null){
                DataReader reader = new DataReader(bytes);
                // file header
                reader.readLine();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                {
                    int numberObjectDefs = reader.readInt();
                    for(int i=0; i<numberObjectDefs; i++){
                        readObject(reader, false);
                    }
                }
                {
                    int numberObjectDefs = reader.readInt();
                    for(int i=0; i<numberObjectDefs; i++){
                        readAndInstanceObject(reader);
                    }
                }
                
                loadGroundPlot(reader);
            }
        } catch (Exception e) {
            // Any failure, not only a missing asset, ends up here and is only logged; primitives
            // added before the failure stay in the lists.
            Log.e("Storm8", "BackgroundSceneDriveStar.loadFromLocalDrive failed! File not found.", e);
        } finally {
            // The stream is closed whether or not parsing succeeded, and errors from closing are
            // ignored.
            try { if (bytes != null) bytes.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * These id checks can return true only in ZOO2_STORY builds.
     */
    private boolean isWall(int id) {
        
        return (id >= 12 && id <= 15 && RootAppBase.ZOO2_STORY());
    }
    
    private boolean isEntrance(int id) {
        
        return (id == 7 && RootAppBase.ZOO2_STORY());
    }
    
    private boolean isFlower(int id) {
        
        return (id == 3 && RootAppBase.ZOO2_STORY());
    }
}
