package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shortest walks over road cells: a breadth-first search between 4-neighbouring grid cells covered
 * by road items. Paths are the centres of the grid cells walked, at y = 0.
 */
public class PathFinder {
	private final Map<Long, int[]> roads = new HashMap<Long, int[]>();

	/** Every grid cell under the roads' footprints (server units, 120 per cell) is walkable. */
	public PathFinder(List<? extends CellBase> roads) {
		for (CellBase road : roads) {
			ItemBase item = road.getItem();
			int w = item == null ? 1 : Math.max(1, item.width / 120), h = item == null ? 1 : Math.max(1, item.height / 120);
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					addRoad(road.x / 120 + i, road.z / 120 + j);
				}
			}
		}
	}

	public void addRoad(int x, int z) {
		roads.put(key(x, z), new int[] { x, z });
	}

	public boolean isRoad(int x, int z) {
		return roads.containsKey(key(x, z));
	}

	private static long key(int x, int z) {
		return ((long) x << 32) ^ (z & 0xffffffffL);
	}

	/**
	 * The centres of the road cells from the cell of from to the cell of to, both included, or null
	 * when either is no road or no walk joins them.
	 */
	public List<Vertex> findPath(Vertex from, Vertex to) {
		int fx = (int) Math.floor(from.x), fz = (int) Math.floor(from.z);
		int tx = (int) Math.floor(to.x), tz = (int) Math.floor(to.z);
		if (!isRoad(fx, fz) || !isRoad(tx, tz)) {
			return null;
		}
		Map<Long, Long> cameFrom = new HashMap<Long, Long>();
		ArrayDeque<int[]> open = new ArrayDeque<int[]>();
		long start = key(fx, fz), goal = key(tx, tz);
		cameFrom.put(start, start);
		open.add(new int[] { fx, fz });
		int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		while (!open.isEmpty() && !cameFrom.containsKey(goal)) {
			int[] c = open.poll();
			for (int[] s : steps) {
				long k = key(c[0] + s[0], c[1] + s[1]);
				if (roads.containsKey(k) && !cameFrom.containsKey(k)) {
					cameFrom.put(k, key(c[0], c[1]));
					open.add(roads.get(k));
				}
			}
		}
		if (!cameFrom.containsKey(goal)) {
			return null;
		}
		ArrayList<Vertex> path = new ArrayList<Vertex>();
		for (long k = goal; ; k = cameFrom.get(k)) {
			int[] c = roads.get(k);
			path.add(0, Vertex.make(c[0] + 0.5f, 0, c[1] + 0.5f));
			if (k == start) {
				break;
			}
		}
		return path;
	}
}
