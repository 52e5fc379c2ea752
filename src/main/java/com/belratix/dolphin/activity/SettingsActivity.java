/*
 * Builds the settings list screen: settings_view is inflated into the rows, three switches take
 * their stored state, and a button is added for each device playlist, album and song. Flipping a
 * switch goes through onCheckedChanged, which tells the switches apart by id. Pressing a music
 * button hands that collection to MusicController and switches it to the library play state.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.controllers.MusicController;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;

import java.util.List;

/**
 * The settings: music and sound effects on or off, then the device's music (its playlists,
 * albums and songs, a row each; a picked one plays through the library play state) and its
 * shuffle.
 */
public class SettingsActivity extends S8Activity implements CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate() {
		super.onCreate();
		setListLayout("Settings");
		getLayoutInflater().inflate(R.layout.settings_view, listContainer, true);
		setSwitch(R.id.music_switch, AppBase.preferences().getBoolean("isMusicSoundEnabled", true));
		setSwitch(R.id.effects_switch, GameContext.instance().userInfo.isEffectsSoundEnabled());
		setSwitch(R.id.shuffle_switch, MusicController.instance().shuffle());
		addMusicRows("Playlist", MusicController.playlists());
		addMusicRows("Album", MusicController.albums());
		addMusicRows("Song", MusicController.songs());
	}

	/**
	 * The checked state is set before the listener is attached, so loading the stored value does
	 * not fire onCheckedChanged and write it straight back.
	 */
	protected void setSwitch(int id, boolean on) {
		CompoundButton s = (CompoundButton) findViewById(id);
		s.setChecked(on);
		s.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton s, boolean on) {
		if (s.getId() == R.id.music_switch) {
			AppBase.preferences().edit().putBoolean("isMusicSoundEnabled", on).commit();
			MusicController.instance().syncMusicSettings();
		} else if (s.getId() == R.id.effects_switch) {
			UserInfo user = GameContext.instance().userInfo;
			user.effectsSoundEnabled = on;
			user.cacheSettings();
		} else {
			MusicController.instance().setShuffle(on);
		}
	}

	protected void addMusicRows(String kind, List<MusicController.SongCollection> collections) {
		for (final MusicController.SongCollection c : collections) {
			Button b = new Button(this);
			// For example, kind "Album", name "Blue" and secondaryName "Band" give "Album: Blue -
			// Band"; a null secondaryName drops the " - " part.
			b.setText(kind + ": " + c.name + (c.secondaryName == null ? "" : " - " + c.secondaryName));
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The collection is set before the play state switches to Ipod.
					MusicController.instance().setSongCollection(c);
					MusicController.instance().setPlayState(MusicController.PlayState.Ipod);
				}
			});
			listContainer.addView(b);
		}
	}
}
