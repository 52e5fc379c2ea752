/*
 * Builds the 3D pieces of a wall from a Wall model: one corner model, one model per wall tile and
 * one billboard per tile that holds a decoration. A Z type wall lays its tiles along z at x =
 * -0.57, any other type along x at z = -0.57, and the corner sits at the start of that line. The
 * constructor builds everything through the lazy getters, refresh rebuilds the decorations when
 * the wall reports toggled doors, and wallIntersectionAt casts a screen ray through the tile
 * models to find the tapped tile. dealloc releases the corner, each tile model and each decoration
 * before the base class.
 */
package com.belratix.dolphin.view;

import android.graphics.Point;

import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Wall;

import java.util.List;

public class WallDriveStar extends DriveStar
{
	protected Wall wall;
	protected ModelPrimitive[] modelPrimitives;
	protected ModelPrimitive cornerPrimitive;
	protected BillboardPrimitive[] decorationPrimitives;
	
	public WallDriveStar(Wall wall)
	{
		super(wall);
		// wall is set before the getters run, since each of them reads it.
		this.wall = wall;
		cornerPrimitive();
		modelPrimitives();
		decorationPrimitives();
	}
	
	@Override
	public void dealloc()
	{
		cornerPrimitive.dealloc();
		for (ModelPrimitive mp : modelPrimitives)
		{
			mp.dealloc();
		}
		modelPrimitives = null;
		for (BillboardPrimitive bp : decorationPrimitives)
		{
			if (bp != null)
			{
				bp.dealloc();
			}
		}
		decorationPrimitives = null;
		
		super.dealloc();
	}
	
	public Wall wall()
	{
		return wall;
	}
	
	public ModelPrimitive cornerPrimitive()
	{
		if (cornerPrimitive == null)
		{
			// Z walls run along z at x = -0.57. Other types run along x at z = -0.57.
			if (wall.getWallType() == Wall.WALL_TYPE_Z)
			{
				cornerPrimitive = new ModelPrimitive("corner.obj");
				cornerPrimitive.setOwner(this);

				// Copies the star's position so its y carries over while x and z are replaced.
				Vertex position = Vertex.make(this.position);
				position.x = -0.57f;
				position.z = 0;
				cornerPrimitive.setPosition(position);
			}
			else
			{
				cornerPrimitive = new ModelPrimitive("cornerx.obj");
				cornerPrimitive.setOwner(this);

				Vertex position = Vertex.make(this.position);
				position.x = 0;
				position.z = -0.57f;
				cornerPrimitive.setPosition(position);
			}
			
			Item item = Item.loadById(wall.getItemId(0));
			// The corner uses the first texture of the item on tile 0; without an item it has none.
			if (item != null) {
				String textureFile = item.itemView.getArray("textures").get(0).toString();
				cornerPrimitive.setTextureFile(textureFile);
			}
		}
		return cornerPrimitive;
	}

	public ModelPrimitive[] modelPrimitives()
	{
		if (modelPrimitives == null)
		{
			// One slot per tile; the last tile uses a different model file from the inner ones.
			modelPrimitives = new ModelPrimitive[wall.getWidth()];

			// Declared outside the loop, so a tile without an item keeps the item of the previous
			// tile: items A, none, B on tiles 0 to 2 give textures A, A, B. A first tile without
			// an item gets no texture.
			Item item = null;
			
			for (int i = 0; i < wall.getWidth(); i++)
			{
				ModelPrimitive modelPrimitive = null;
				if (wall.getWallType() == Wall.WALL_TYPE_Z)
				{
					if (i == wall.getWidth() - 1)
					{
						modelPrimitive = new ModelPrimitive("wall.obj");
					}
					else
					{
						modelPrimitive = new ModelPrimitive("walli.obj");
					}
					modelPrimitive.setOwner(this);

					Vertex position = Vertex.make(this.position);
					position.x = -0.57f;
					position.z = i;
					modelPrimitive.setPosition(position);
				}
				else
				{
					if (i == wall.getWidth() - 1)
					{
						modelPrimitive = new ModelPrimitive("wallx.obj");
					}
					else
					{
						modelPrimitive = new ModelPrimitive("wallix.obj");
					}
					modelPrimitive.setOwner(this);

					Vertex position = Vertex.make(this.position);
					position.x = i;
					position.z = -0.57f;
					modelPrimitive.setPosition(position);
				}

				if (wall.hasItemAt(i))
				{
					item = Item.loadById(wall.getItemId(i));
				}

				// A tile's texture is set only when the item has a view with a non-empty
				// "textures" list; otherwise the model gets no texture.
				boolean valid = item != null && item.itemView != null;
				if (valid)
				{
					List<?> textures = item.itemView.getArray("textures");
					valid = textures != null && !textures.isEmpty();
					if (valid)
					{
						String textureFile = textures.get(0).toString();
						modelPrimitive.setTextureFile(textureFile);
					}
				}

				modelPrimitives[i] = modelPrimitive;
			}

		}
		return modelPrimitives;
	}
	
	public BillboardPrimitive[] decorationPrimitives()
	{
		// Rebuilt on first use and whenever the wall reports toggled doors, so door textures
		// follow the open state; the old billboards are released first.
		if (decorationPrimitives == null || wall.doorsToggled())
		{
			if (decorationPrimitives != null)
			{
				for (BillboardPrimitive bp : decorationPrimitives)
				{
					if (bp != null)
					{
						bp.dealloc();
					}
				}
			}
			
			decorationPrimitives = new BillboardPrimitive[wall.getWidth()];
			for (int index = 0; index < wall.getWidth(); index++)
			{
				int decorationItemId = wall.getDecorationItemId(index);
				// Ids of zero or below mean no decoration and the slot stays null, as it also does
				// when the item cannot be loaded.
				if (decorationItemId > 0)
				{
					Item item = Item.loadById(decorationItemId);
					if (item != null)
					{
						BillboardPrimitive p = new BillboardPrimitive(this);
						
						if(item.isDoor())
						{
							// Doors get layer 100; other decorations keep the default layer.
							p.setLayer(100);
						}

						float offsetX = item.itemView.getFloat("offsetX");
						float offsetZ = item.itemView.getFloat("offsetZ");
						// Items 2 or more high shift by 0.68 in x and 0.8 in z, smaller ones by
						// 0.35 in both. Example: offsetX 1.0 and offsetZ 0.5 on a height 2 item
						// give 0.32 and -0.3.
						if (item.itemView.getFloat("height") >= 2)
						{
							offsetX -= 0.68f;
							offsetZ -= 0.8f;
						}
						else
						{
							offsetX -= 0.35f;
							offsetZ -= 0.35f;
						}

						String textureFile;
						// X walls lay decorations along x. Others lay them along z with the
						// offset components swapped. Doors use texture 1 when open and 0 when
						// closed, taken from "zTextures" on z walls. Non-door items on z walls use
						// texture 1.
						if (wall.getWallType() == Wall.WALL_TYPE_X)
						{
							p.setPosition(Vertex.make(index, 0, 0));
							p.setOffset(Vertex.make(offsetX, 0, offsetZ));
							if(item.isDoor())
							{
								textureFile = item.itemView.getArray("textures").get(wall.getWallTile(index).isOpenDoor() ? 1 :0).toString();
							}
							else
							{
								textureFile = item.itemView.getArray("textures").get(0).toString();
							}
						}
						else
						{
							p.setPosition(Vertex.make(0, 0, index));
							p.setOffset(Vertex.make(offsetZ, 0, offsetX));
							if(item.isDoor())
							{
								textureFile = item.itemView.getArray("zTextures").get(wall.getWallTile(index).isOpenDoor() ? 1 :0).toString();
							}
							else
							{
								textureFile = item.itemView.getArray("textures").get(1).toString();
							}
						}
						
						// The billboard size comes straight from the item's width and height
						// values.
						p.setWidth(item.itemView.getFloat("width"));
						p.setHeight(item.itemView.getFloat("height"));
						p.setTextureFile(textureFile);
						
						decorationPrimitives[index] = p;
					}
				}
				else
				{
					decorationPrimitives[index] = null;
				}
			}
		}
		return decorationPrimitives;
	}

	@Override
	public void refresh()
	{
		// Runs before the base refresh so any rebuilt decorations are in place when it runs.
		decorationPrimitives();
		super.refresh();
	}
	
	public int wallIntersectionAt(CGPoint point)
	{
		float scale = ScreenMetrics.scale();
		// Screen points are scaled to pixels for the camera ray and truncated: with scale 2,
		// (10.4, 20) becomes (20, 40).
		Point scaledPoint = new Point((int)(point.x * scale), (int)(point.y * scale));
		Line l = DriveEngine.currentScene.getCameraRay(scaledPoint);
		
		int walltapped = -1;
		
		// Tests tiles in index order and stops at the first hit, so the lowest hit index wins; -1
		// means no tile was hit.
		for (int i = 0; i < wall.getWidth(); i++)
		{
			ModelPrimitive m = modelPrimitives[i];
			Model3D m3d = m.model3D();
			Vertex pos = m.getPosition();
			
			if (m3d.intersectedLine(l, pos, Vertex.make()))
			{
				walltapped = i;
				break;
			}
		}

		return walltapped;
	}
}
