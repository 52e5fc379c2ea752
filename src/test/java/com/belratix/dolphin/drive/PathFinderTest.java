/*
 * Checks PathFinder on a grid of road cells added with addRoad: a path between two points follows
 * the roads through the cell centres, and null is returned when no road links the two points.
 */
package com.belratix.dolphin.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PathFinderTest {
	@Test
	public void walkGoesAroundTheGapThroughCellCentres() {
		PathFinder pf = new PathFinder(new ArrayList<CellBase>());
		// An L of road: (0,0) (1,0) (2,0) (2,1) (2,2); (0,2) stands alone.
		int[][] roads = { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 2, 1 }, { 2, 2 }, { 0, 2 } };
		for (int[] r : roads) pf.addRoad(r[0], r[1]);
		// The start (0.2, 0.7) lies in cell (0, 0) and the goal in (2, 2); the only route runs
		// along the L, five cells long, with each waypoint at a cell centre, (0.5, 0.5) first and
		// (2.5, 2.5) last.
		List<Vertex> path = pf.findPath(Vertex.make(0.2f, 0, 0.7f), Vertex.make(2, 0, 2));
		assertEquals(5, path.size());
		assertEquals(Vertex.make(0.5f, 0, 0.5f), path.get(0));
		assertEquals(Vertex.make(2.5f, 0, 2.5f), path.get(4));
		// Cell (0, 2) can't be reached from (0, 0), so findPath returns null rather than an empty
		// list.
		assertNull(pf.findPath(Vertex.make(0, 0, 0), Vertex.make(0, 0, 2)));
	}
}
