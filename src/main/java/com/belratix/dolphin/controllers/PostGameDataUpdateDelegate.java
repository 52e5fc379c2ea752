package com.belratix.dolphin.controllers;

/** Told after the server updated a named piece of game data (e.g. "news", "groupInvites"). */
public interface PostGameDataUpdateDelegate {
	public void gameDataDidUpdate(String updatedDataName);
}
