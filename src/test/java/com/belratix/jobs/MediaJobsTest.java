/*
 * Checks sound effects, background music and its settings, the device music library, the push
 * token, the install referrer and downloads into the content cache. soundPool reads the app's
 * private pool by reflection, so Robolectric's shadow can report what played. players drops the
 * MusicController singleton and hooks media player creation, so every player made afterwards is
 * recorded and reports 60 s of media; tests call it before startGame. cached maps a name to the
 * s8cache folder where downloads land.
 */
package com.belratix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.StoreActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.RootAppBase;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.InstallReferrerReceiver;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.misavik.GameLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sound effects, background music, the device music library, push, install referrer, content downloads. */
@RunWith(GameLauncher.Host.class)
public class MediaJobsTest {

    static SoundPool soundPool() throws Exception {
        // soundPool is a private field of RootAppBase, so it is read by reflection from the
        // running instance.
        java.lang.reflect.Field f = RootAppBase.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(RootAppBase.instance());
    }

    /** Media players the app makes from now on (music starts afresh, as in a new process); any source is 60 s of media. */
    static List<MediaPlayer> players() throws Exception {
        java.lang.reflect.Field f = MusicController.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clearing the static instance makes the next MusicController.instance() build a new
        // controller, whose players the listener below then records.
        f.set(null, null);
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // MediaInfo(60000, 0) gives each source a 60000 ms duration and no preparation delay, so
        // players are ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The listener adds each new player in creation order, so the last entry is always the
        // newest player.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        return players;
    }

    /** The main menu's Settings opens the settings screen. */
    static SettingsActivity settings(GameActivity game) {
        // The main menu entry is found by its text "Settings".
        StartupJobsTest.click(game, "Settings");
        return MarketJobsTest.follow(game, SettingsActivity.class);
    }

    static File cached(String name) {
        // Downloads land in the s8cache folder under the app's cache directory.
        return new File(RootAppBase.instance().getCacheDir(), "s8cache/" + name);
    }

    /** Named and raw sounds load at start; screens play them only while effects sound is on. */
    @Test
    public void job73_soundEffectsFollowTheEffectsSetting() throws Exception {
        GameActivity game = GameLauncher.startGame();
        SoundPool pool = soundPool();
        game.menuClickStore();
        StoreActivity store = MarketJobsTest.follow(game, StoreActivity.class);
        store.findViewById(R.id.close_button).performClick();
        // Closing the store played both the menu click and the slide-in sound.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.main_menu_clicked));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.main_menu_slide_in));
        SoundEffect.play("farm_2r1");
        // The raw resource is played by its bare name, without a sound of its own being registered
        // first.
        assertTrue("every raw file is a sound", shadowOf(pool).wasResourcePlayed(R.raw.farm_2r1));

        SettingsActivity settings = settings(game);
        settings.findViewById(R.id.effects_switch).performClick();
        // The default of true means false can only come from the switch having written the
        // setting.
        assertFalse(RootAppBase.instance().getPreferences().getBoolean("isEffectsSoundEnabled", true));
        settings.findViewById(R.id.close_button).performClick();
        // Clearing the record of plays lets the checks below see only what was played after
        // effects were turned off.
        shadowOf(pool).clearPlayed();
        game.menuClickStore();
        store = MarketJobsTest.follow(game, StoreActivity.class);
        store.findViewById(R.id.close_button).performClick();
        SoundEffect.play("construction");
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.main_menu_clicked));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.main_menu_slide_in));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.construction));
    }

    /** loadFile fetches android/<name>.mp3 from the content host into the sound cache; a missing one is skipped. */
    @Test
    public void job73_downloadedSoundIsLoadedAndMissingOneSkipped() throws Exception {
        GameLauncher.startGame();
        SoundPool pool = soundPool();
        SoundEffect.loadFile("coins_dropping");
        SoundEffect.loadFile("no_such_sound");
        // The 1500 ms idle lets both background fetches finish before the cache is checked.
        GameLauncher.idle(1500);
        File file = cached("coins_dropping.mp3");
        // 144 bytes is the size of the file the host serves for coins_dropping.
        assertEquals(144, file.length());
        SoundEffect.play("coins_dropping");
        assertTrue(shadowOf(pool).wasPathPlayed(file.getAbsolutePath()));
        SoundEffect.play("no_such_sound");
        assertFalse(cached("no_such_sound.mp3").exists());
        // Exactly one playback of the cached file: the play of the missing sound did not fall back
        // to it.
        assertEquals(1, shadowOf(pool).getPathPlaybacks(file.getAbsolutePath()).size());
    }

    /** Music stops with the game, the loop's audio check starts farm_2r1, the setting pauses it, a secondary cross-fades in. */
    @Test
    public void job74_backgroundMusicFollowsTheSetting() throws Exception {
        List<MediaPlayer> players = players();
        GameActivity game = GameLauncher.startGame();
        GameController.instance().gameStopped();
        // The 300 ms idle gives the stop time to reach every recorded player.
        GameLauncher.idle(300);
        for (MediaPlayer p : players) assertFalse(p.isPlaying());
        GameController.instance().gameResumed();
        // After the resume, the 1500 ms idle lets the game loop run its audio check, which starts
        // the background track.
        GameLauncher.idle(1500);
        MusicController music = MusicController.instance();
        assertEquals(MusicController.PlayState.Background, music.playState());
        MediaPlayer bg = players.get(players.size() - 1);
        assertTrue(bg.isPlaying() && shadowOf(bg).isPrepared());

        View musicSwitch = settings(game).findViewById(R.id.music_switch);
        musicSwitch.performClick();
        // The switch pauses the player at once; syncMusicSettings afterwards must keep it quiet.
        assertEquals(State.PAUSED, shadowOf(bg).getState());
        music.syncMusicSettings();
        assertFalse(bg.isPlaying());
        // Other audio playing keeps the game quiet even when the setting is back on.
        shadowOf((AudioManager) RootAppBase.instance().getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        musicSwitch.performClick();
        assertFalse(bg.isPlaying());
        shadowOf((AudioManager) RootAppBase.instance().getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(false);
        music.syncMusicSettings();
        assertTrue(bg.isPlaying());
        // Stopped music plays again; as on a device, a stopped player takes no start.
        shadowOf(bg).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        music.stop();
        music.play();
        // The background player is read again because play created a new one.
        bg = players.get(players.size() - 1);
        assertTrue(bg.isPlaying());

        music.setSecondary("farm_2r1");
        music.setPlayState(MusicController.PlayState.Secondary);
        MediaPlayer second = players.get(players.size() - 1);
        assertTrue(second.isPlaying());
        // The secondary track starts at volume 0 and fades in.
        assertEquals(0f, shadowOf(second).getLeftVolume(), 0.001f);
        music.handleFrame(0.05);
        // After 0.05 s both players sit at 0.5, halfway, so the cross-fade spans about 0.1 s.
        assertEquals(0.5f, shadowOf(bg).getLeftVolume(), 0.01f);
        assertEquals(0.5f, shadowOf(second).getLeftVolume(), 0.01f);
        music.handleFrame(0.06);
        // A further 0.06 s, 0.11 s in all, passes the end of the fade: the background player is
        // released and the secondary is at full volume.
        assertEquals(State.END, shadowOf(bg).getState());
        assertEquals(1f, shadowOf(second).getLeftVolume(), 0.001f);
    }

    /** The device's media store as a test stand-in: one playlist, one album, two songs. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the caller's projection, so the values in each row must
            // follow the order of the columns the app asks for.
            MatrixCursor c = new MatrixCursor(projection);
            String path = uri.getPath();
            if (path.endsWith("/playlists")) {
                c.addRow(new Object[] { 1, "Road" });
            } else if (path.endsWith("/albums")) {
                c.addRow(new Object[] { 7, "Blue", "Ann", "blue" });
            } else {
                // MatrixCursor.addRow needs exactly one value per column; Arrays.copyOf pads with
                // nulls or cuts each song row to the projection's length.
                c.addRow(Arrays.copyOf(new Object[] { 11, "Ann", "Blue", 7, "Dawn", 1 }, projection.length));
                c.addRow(Arrays.copyOf(new Object[] { 12, "Ann", "Blue", 7, "Dusk", 2 }, projection.length));
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The settings list the device's playlists, albums and songs; a picked album plays through the iPod
     * state, a picked song replaces it; shuffle is kept.
     */
    @Test
    public void job75_deviceMusicLibrary() throws Exception {
        List<MediaPlayer> players = players();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        SettingsActivity settings = settings(GameLauncher.startGame());
        ViewGroup list = (ViewGroup) settings.findViewById(R.id.list_container);
        // One text per row, each followed by "|": the fixed switches, then the playlist, the album
        // and both songs.
        assertEquals("Music|Sound effects|Shuffle my music|Playlist: Road|Album: Blue - Ann|Song: Dawn - Ann|Song: Dusk - Ann|",
                SocialJobsTest.texts(list));
        // The playlist holds both songs returned by the provider.
        assertEquals(2, MusicController.playlists().get(0).getSongs().size());

        settings.findViewById(R.id.shuffle_switch).performClick();
        // Each check reads the preference with a default opposite to the one expected, so a pass
        // proves the switch wrote it.
        assertTrue(RootAppBase.instance().getPreferences().getBoolean("ipod_shuffle", false));
        settings.findViewById(R.id.shuffle_switch).performClick();
        assertFalse(RootAppBase.instance().getPreferences().getBoolean("ipod_shuffle", true));
        MusicController music = MusicController.instance();
        final List<String> titles = new ArrayList<String>();
        // Records title and artist on every song change, so the test can tell which song was
        // reported last.
        music.songChangeDelegate = (title, artist, art) -> titles.add(title + "/" + artist);
        // Going by what the clicks select, child 2 is the album row and child 4 the Dusk song row.
        list.getChildAt(2).performClick();
        assertEquals("Blue", music.lastCollection.name);
        assertEquals(MusicController.PlayState.Ipod, music.playState());
        MediaPlayer ipod = players.get(players.size() - 1);
        assertTrue(ipod.isPlaying());
        // Songs play from their media id under the external audio URI: Dawn has id 11.
        assertEquals("content://media/external/audio/media/11", shadowOf(ipod).getSourceUri().toString());
        assertEquals("Dawn/Ann", titles.get(titles.size() - 1));
        // Finishing a song moves to the next one in the album, Dusk with id 12.
        shadowOf(ipod).invokeCompletionListener();
        assertEquals("content://media/external/audio/media/12", shadowOf(ipod).getSourceUri().toString());
        list.getChildAt(4).performClick();
        assertEquals("Dusk", music.lastCollection.name);
        assertEquals("Dusk/Ann", titles.get(titles.size() - 1));
        // The next song fails to load: the music setting turned off and on neither plays nor reports it.
        ipod = players.get(players.size() - 1);
        // The exception is registered for song 12's URI, which is the next source the player
        // loads, so loading it fails with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("content://media/external/audio/media/12"), new IOException());
        int told = titles.size();
        shadowOf(ipod).invokeCompletionListener();
        settings.findViewById(R.id.music_switch).performClick();
        settings.findViewById(R.id.music_switch).performClick();
        // No title was reported after the failure, and the player stays stopped even after the
        // music setting is turned off and on.
        assertEquals(told, titles.size());
        assertFalse(ipod.isPlaying());
    }

    /** After login the C2DM registration token goes to the server. */
    @Test
    public void job76_pushTokenSentAfterLogin() throws Exception {
        GameLauncher.startGame();
        // The 500 ms idle lets login finish and the token call reach the server.
        GameLauncher.idle(500);
        assertTrue(GameLauncher.Host.server.calls().contains("setDeviceToken"));
        // The registration id is kept in the shared preferences named here, under registrationId.
        assertNotNull(RootAppBase.instance().getSharedPreferences("c2dm_standin", 0).getString("registrationId", null));
    }

    /** The Play Store broadcast stores the referrer; an empty one keeps the stored value. */
    @Test
    public void job77_installReferrerStored() throws Exception {
        GameLauncher.startGame();
        RootAppBase app = RootAppBase.instance();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        GameLauncher.idle(100);
        // The referrer from the broadcast is stored and can be read back.
        assertEquals("utm_source=ad", InstallReferrerReceiver.getReferrer());
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        GameLauncher.idle(100);
        // The empty referrer is ignored: the stored install_referrer keeps the earlier value.
        assertEquals("utm_source=ad", app.getPreferences().getString("install_referrer", null));
        InstallReferrerReceiver.clearReferrer();
        // clearReferrer removes the stored value, so getReferrer returns null.
        assertNull(InstallReferrerReceiver.getReferrer());
    }

    /** A market card's thumbnail is fetched from the content host and cached; a missing file leaves the view empty. */
    @Test
    public void job78_thumbnailsDownloadedAndCached() throws Exception {
        GameActivity game = GameLauncher.startGame();
        game.menuClickMarket();
        MarketActivity market = MarketJobsTest.follow(game, MarketActivity.class);
        market.showCategory(4, 1);
        // The 1500 ms idle lets the thumbnail downloads finish.
        GameLauncher.idle(1500);
        List<S8ImageView> thumbs = MarketJobsTest.find(market.getWindow().getDecorView(), S8ImageView.class);
        // All cards share one file: the first fetch serves them all.
        for (S8ImageView v : thumbs) assertNotNull(v.getDrawable());
        S8ImageView thumb = thumbs.get(0);
        // The shared file is cached under its own name in s8cache.
        assertTrue(cached("placeholder.png").length() > 0);

        String missing = ImageUtilExtensions.itemThumbnailImageUrlWithFileName("missing.png");
        thumb.setImageUrl(missing);
        final List<DownloadManager.Download> told = new ArrayList<DownloadManager.Download>();
        // loadFile takes a callback that receives the finished Download, so the failed fetch can
        // be inspected.
        DownloadManager.instance().loadFile(missing, told::add);
        GameLauncher.idle(1500);
        assertNull(thumb.getDrawable());
        // A failed fetch is reported with failed set and no target file, and leaves nothing in the
        // cache.
        assertTrue(told.get(0).failed && told.get(0).targetFile == null);
        assertFalse(cached("missing.png").exists());
    }
}
