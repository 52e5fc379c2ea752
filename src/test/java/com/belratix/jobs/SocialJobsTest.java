/*
 * Exercises the game's social screens: visiting and leaving a neighbour's board, watering there,
 * neighbour rows and gifts, the message center's invites and part requests, asking for permits,
 * and the profile with its wall, keeper avatar and karma views. start() launches the game and
 * stores the current size of the host server's call log in mark, and count() counts only calls
 * logged after it; the log is shared by every test in the class, so each test calls start() first.
 * The static helpers find, texts, field, topDialog and open, also used by PromotionJobsTest,
 * search an activity's window for views by class, join their texts, read private fields by
 * reflection and build activities through Robolectric.
 */
package com.belratix.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;
import com.belratix.creature.view.CreatureNeighborRowView;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.view.PartRequestRowView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;
import com.belratix.dolphin.view.WallCommentHeader;
import com.belratix.dolphin.view.WallRowView;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.model.Board;
import com.belratix.app.view.FriendRequestRowView;
import com.belratix.app.view.KarmaRowView;
import com.belratix.dolphin.view.RatingStarView;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.creature.view.ChangeZooKeeperDialogView;
import com.belratix.creature.view.RatingBigKarmaView;
import com.belratix.creature.view.RatingKarmaView;
import com.belratix.creature.view.SocialRatingDialogView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.RatingView;
import com.misavik.GameLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameLauncher.Host.class)
public class SocialJobsTest {

    /**
     * Searches the activity's whole window, decor view included, and returns every view of class c
     * in the order BoardJobsTest.find collects them.
     */
    static <T> List<T> find(Activity a, Class<T> c) {
        return BoardJobsTest.find(a.getWindow().getDecorView(), c, new ArrayList<T>());
    }

    /** All texts shown under v, joined. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // Each text is followed by '|', so views showing "A" and then "B" give "A|B|"; the tests
        // match prefixes such as "Neighbor Nell|Level 5|" against this form.
        for (TextView t : BoardJobsTest.find(v, TextView.class, new ArrayList<TextView>())) b.append(t.getText()).append('|');
        return b.toString();
    }

    /** A field of o by name, declared in its class or a superclass (package or protected). */
    static Object field(Object o, String name) throws Exception {
        // Walks from the object's runtime class up through its superclasses; the first class
        // declaring the name wins, and setAccessible lets private fields be read too. If no class
        // declares it, NoSuchFieldException is thrown with that name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static DialogView topDialog() {
        // The last DialogView found in the current activity's window is taken as the top one; with
        // none shown the result is null.
        List<DialogView> d = find(RootAppBase.instance().currentActivity(), DialogView.class);
        return d.isEmpty() ? null : d.get(d.size() - 1);
    }

    static Activity open(Class<? extends Activity> c) {
        // setup() creates, starts, resumes and shows the activity before it is returned.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Calls received since start(): the stand-in is shared by the tests of the class. */
    static int count(String call) {
        List<String> calls = GameLauncher.Host.server.calls();
        // Counts exact matches in the calls after mark; for example, with mark = 10 and 13 calls
        // of which one is "sendGift", count("sendGift") is 1.
        return java.util.Collections.frequency(calls.subList(mark, calls.size()), call);
    }

    /**
     * Set by start(); before the first start() it is 0, so count covers the whole log.
     */
    static int mark;

    static GameActivity start() throws InterruptedException {
        GameActivity game = GameLauncher.startGame();
        mark = GameLauncher.Host.server.calls().size();
        return game;
    }

    @Test
    public void job55VisitNeighbourAndGoHome() throws Exception {
        GameActivity game = start();
        GameContext gc = GameContext.instance();
        // Visiting "p2" loads a foreign board that becomes current once the idle has run, with 3
        // cells of which one can be watered.
        game.gotoFriendsBoard("p2");
        GameLauncher.idle(1000);
        assertTrue(gc.isCurrentBoardForeign());
        assertSame(gc.foreignBoard, Board.currentBoard());
        assertEquals(3, gc.foreignBoard.getCells().size());
        assertEquals(1, GameController.instance().waterableCells.size());
        // While away, the home board's cells have lost their views.
        assertNull(field(gc.board.getCells().get(0), "associatedView"));
        Board first = gc.foreignBoard;
        // A second visit builds a new Board object, and the first one's cell views are cleared.
        game.gotoFriendsBoard("p2");
        GameLauncher.idle(1000);
        assertNotSame(first, gc.foreignBoard);
        assertNull(field(first.getCells().get(0), "associatedView"));
        // Going home clears the foreign board's views and the set of waterable cells.
        game.gotoMyFarm(null);
        assertTrue(gc.isCurrentBoardHome());
        assertNull(field(gc.foreignBoard.getCells().get(0), "associatedView"));
        assertTrue(GameController.instance().waterableCells.isEmpty());
        // An unknown player id leaves the player on the home board.
        game.gotoFriendsBoard("nobody");
        GameLauncher.idle(1000);
        assertTrue(gc.isCurrentBoardHome());
    }

    @Test
    public void job56WaterNeighbourHabitatOnly() throws Exception {
        GameActivity game = start();
        GameContext gc = GameContext.instance();
        game.gotoFriendsBoard("p2");
        GameLauncher.idle(1000);
        Cell habitat = GameController.instance().waterableCells.iterator().next();
        assertEquals(401, habitat.getItem().id);
        // Cell 2 is not waterable, so tapping it queues no action; with water at 0, tapping the
        // habitat queues none either.
        SelectionHelper.instance().tappedCell(gc.foreignBoard.getCells().get(2), new CGPoint(0, 0));
        assertNull(ActionQueue.instance().getCurrentWrapper());
        gc.foreignProfileInfo.water = 0;
        SelectionHelper.instance().tappedCell(habitat, new CGPoint(0, 0));
        assertNull(ActionQueue.instance().getCurrentWrapper());
        gc.foreignProfileInfo.water = 3;
        SelectionHelper.instance().tappedCell(habitat, new CGPoint(0, 0));
        // With water available the tap queues action 12; after 8 s the habitat is watered and
        // water drops from 3 to 2.
        assertEquals(12, ActionQueue.instance().getCurrentWrapper().action);
        GameLauncher.idle(8000);
        assertTrue(habitat.isWatered());
        assertEquals(2, gc.foreignProfileInfo.water);
        // A second tap on a watered habitat only shows the message and spends no water.
        SelectionHelper.instance().tappedCell(habitat, new CGPoint(0, 0));
        assertEquals("Fire Habitat has already been cleaned.", ((TextView) field(game, "infoLabel")).getText().toString());
        assertEquals(2, gc.foreignProfileInfo.water);
        // The change events must hold an entry "Water,1,<digits>,0,0,0,0" that begins the string
        // or follows a ';' and ends it or is followed by one.
        assertTrue(gc.getChangeEvents().matches("(.*;)?Water,1,[0-9]+,0,0,0,0(;.*)?"));
        game.gotoMyFarm(null);
    }

    @Test
    public void job57And59NeighbourRowGiftShortcutAndSendGift() throws Exception {
        start();
        Activity social = open(SocialActivity.class);
        CreatureNeighborRowView row = find(social, CreatureNeighborRowView.class).get(0);
        assertTrue(texts(row).startsWith("Neighbor Nell|Level 5|"));
        // Reads the cover over the row's empty hearts through reflection on the rating view's
        // layout field.
        ViewGroup.LayoutParams hearts = (ViewGroup.LayoutParams) field(BoardJobsTest.find(row, RatingKarmaView.class, new ArrayList<RatingKarmaView>()).get(0), "emptyImageFrameLayout");
        // A fresh rating view at 0 has its full cover width, so a row cover of half that means
        // half the hearts are filled.
        assertEquals(emptyCover(new RatingKarmaView(social)), 2 * hearts.width);
        // The gift shortcut starts GiftRecipientActivity; building it from that intent gives item
        // 601 for account "2".
        row.findViewById(R.id.gift_button).performClick();
        Intent next = shadowOf(social).getNextStartedActivity();
        assertEquals(GiftRecipientActivity.class.getName(), next.getComponent().getClassName());
        GiftRecipientActivity recipient = Robolectric.buildActivity(GiftRecipientActivity.class, next).setup().get();
        assertEquals(601, recipient.itemId);
        assertEquals("2", recipient.accountId);
        assertTrue(texts(recipient.getWindow().getDecorView()).contains("Send Flower Bed to:|Neighbor Nell|"));
        List<Button> buttons = find(recipient, Button.class);
        // The last button sends the gift: one sendGift call and a confirmation dialog.
        buttons.get(buttons.size() - 1).performClick();
        GameLauncher.idle(1000);
        assertEquals(1, count("sendGift"));
        assertTrue(texts(topDialog()).contains("Your gift is on its way!"));
        // The row's visit button sends one visitFriend call and switches to the foreign board;
        // gotoMyFarm then returns home.
        row.findViewById(R.id.visit_button).performClick();
        GameLauncher.idle(1000);
        assertEquals(1, count("visitFriend"));
        assertTrue(GameContext.instance().isCurrentBoardForeign());
        CallCenter.getGameActivity().gotoMyFarm(null);
    }

    @Test
    public void job59GiftChooser() throws Exception {
        start();
        // CallCenter holds the accountId for GiftActivity before that screen opens.
        CallCenter.set("GiftActivity", "accountId", "2");
        Activity chooser = open(com.belratix.app.activity.GiftActivity.class);
        List<Button> buttons = find(chooser, Button.class);
        assertEquals("Flower Bed", buttons.get(buttons.size() - 1).getText().toString());
        buttons.get(buttons.size() - 1).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        GiftRecipientActivity recipient = Robolectric.buildActivity(GiftRecipientActivity.class, next).setup().get();
        assertEquals(601, recipient.itemId);
        assertEquals("2", recipient.accountId);
    }

    @Test
    public void job58To61MessageCenterRequestsAndPartRequest() throws Exception {
        start();
        // Three news items are unread before the message center opens and none after, so opening
        // it marks them read.
        assertTrue(MessageCenterActivity.messageSources().hasNewMessages());
        assertEquals(3, MessageCenterActivity.messageSources().unreadNewsCount());
        MessageCenterActivity mc = (MessageCenterActivity) open(MessageCenterActivity.class);
        assertEquals(0, MessageCenterActivity.messageSources().unreadNewsCount());
        NeighborRequestRowView invite = find(mc, NeighborRequestRowView.class).get(0);
        assertTrue(texts(invite).startsWith("Newcomer Ned|Level 2|"));
        // Accepting an invite sends one acceptGroupInvite call, removes the accept button from
        // layout and shows a confirmation.
        invite.findViewById(R.id.accept_button).performClick();
        GameLauncher.idle(1000);
        assertEquals(1, count("acceptGroupInvite"));
        assertEquals(View.GONE, invite.findViewById(R.id.accept_button).getVisibility());
        assertTrue(texts(topDialog()).contains("You are now neighbors!"));
        topDialog().dismiss();
        PartRequestRowView row = find(mc, PartRequestRowView.class).get(0);
        assertEquals("Expansion Permit!", ((TextView) row.findViewById(R.id.requested_item_label)).getText().toString());
        row.findViewById(R.id.accept_button).performClick();
        GameLauncher.idle(1000);
        assertEquals(1, count("sendPart"));
        assertTrue(texts(topDialog()).contains("You sent the part to your neighbor."));
        topDialog().dismiss();
        // Answered: both buttons go, and another tap sends nothing.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.accept_button).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.decline_button).getVisibility());
        // After answering, another tap sends no further sendPart call and only shows the already
        // accepted message.
        row.findViewById(R.id.accept_button).performClick();
        GameLauncher.idle(500);
        assertEquals(1, count("sendPart"));
        assertTrue(texts(topDialog()).contains("This request has already been accepted."));
        topDialog().dismiss();
        // A freshly opened message center builds a new row for the same request; declining it
        // sends one ignorePartRequest, and a second tap sends no more.
        PartRequestRowView again = find(open(MessageCenterActivity.class), PartRequestRowView.class).get(0);
        again.findViewById(R.id.decline_button).performClick();
        GameLauncher.idle(1000);
        assertEquals(1, count("ignorePartRequest"));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.decline_button).getVisibility());
        again.findViewById(R.id.decline_button).performClick();
        GameLauncher.idle(500);
        assertEquals(1, count("ignorePartRequest"));
        // The first row's name button visits that neighbour with one visitFriend call.
        row.findViewById(R.id.name_button).performClick();
        GameLauncher.idle(1000);
        assertEquals(1, count("visitFriend"));
        assertTrue(GameContext.instance().isCurrentBoardForeign());
        CallCenter.getGameActivity().gotoMyFarm(null);
    }

    @Test
    public void job62AskNeighboursForPermits() throws Exception {
        GameActivity game = start();
        // Builds the permit dialog for expansion 1002; with neighbours, asking starts
        // PartRequestActivity with item 901 stored in CallCenter and closes the dialog.
        PermitExpansionConfirmDialogView dialog = PermitExpansionConfirmDialogView.getViewWithBlockExpansion(game, 1002);
        dialog.show();
        GameLauncher.idle(100);
        dialog.findViewById(R.id.ask_friends_button).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals("com.belratix.dolphin.activity.PartRequestActivity", next.getComponent().getClassName());
        assertEquals(901, CallCenter.get("PartRequestActivity", "itemId"));
        assertNull(dialog.getParent());
        // With no group members, the same button opens the invite screen instead;
        // MarketJobsTest.follow builds that next activity.
        GameContext.instance().groupMembers.clear();
        dialog.show();
        GameLauncher.idle(100);
        dialog.findViewById(R.id.ask_friends_button).performClick();
        assertNull(dialog.getParent());
        // With no neighbours: the invite screen, a friend request row per suggested player.
        InviteActivity invite = MarketJobsTest.follow(game, InviteActivity.class);
        List<FriendRequestRowView> rows = find(invite, FriendRequestRowView.class);
        assertEquals(2, rows.size());
        assertTrue(texts(rows.get(0)).startsWith("Suggested Sam|Level 3|"));
        // The first suggestion shows 12 karma, a population of 6 and the sad icon; the second
        // shows the neutral icon.
        assertEquals("12 karma", text(rows.get(0), R.id.karma_label));
        assertEquals("6", text(rows.get(0), R.id.population_label));
        assertEquals(R.drawable.happiness_sad, icon(rows.get(0)));
        assertEquals(R.drawable.happiness_neutral, icon(rows.get(1)));
        // Accepting a suggestion sends one acceptGroupInvite, shows the neighbours message and
        // removes its accept button from layout.
        rows.get(1).findViewById(R.id.accept_button).performClick();
        GameLauncher.idle(1000);
        assertEquals(1, count("acceptGroupInvite"));
        assertTrue(texts(topDialog()).contains("You are now neighbors!"));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.accept_button).getVisibility());
        topDialog().dismiss();
        // Closing the invite screen starts GameActivity.
        invite.findViewById(R.id.close_button).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    /** The resource a row's happiness icon shows. */
    static int icon(View row) {
        // Robolectric's drawable shadow reports the resource id the image was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.happiness_image_view)).getDrawable()).getCreatedFromResId();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The width of a rating view's cover over its empty icons, with nothing shown. */
    static int emptyCover(RatingView v) throws Exception {
        // At rating 0 the cover spans all empty icons, so this width is the full width; tests
        // compare a cover against it, as in 2 × cover = full for half a rating.
        v.setRating(0);
        return coverWidth(v);
    }

    static int coverWidth(View rating) throws Exception {
        return ((ViewGroup.LayoutParams) field(rating, "emptyImageFrameLayout")).width;
    }

    @Test
    public void job63To66ProfileWallAvatarKarma() throws Exception {
        GameActivity game = start();
        GameContext gc = GameContext.instance();
        StartupJobsTest.click(game, "Profile");
        ProfileActivity profile = MarketJobsTest.follow(game, ProfileActivity.class);
        GameLauncher.idle(1000);
        View details = find(profile, ProfileDetailsView.class).get(0);
        assertTrue(texts(details).startsWith("Keeper|Level 2|120 XP|Neighbors: |1|Habitats: |1/3|?|Creatures: |1|"));
        View bar = details.findViewById(R.id.experience_bar_view), back = details.findViewById(R.id.experience_bar_backgr);
        // The bar width is 20/200 of the background width, truncated to int; for example, a
        // 300-pixel background gives 30.
        assertEquals((int) (20f / 200 * back.getLayoutParams().width), bar.getLayoutParams().width);
        View hearts = details.findViewById(R.id.karma_rating_view);
        int cover = coverWidth(hearts);
        // The profile's big hearts are also half covered, matching a half karma rating.
        assertEquals(emptyCover(new RatingBigKarmaView(profile)), 2 * cover);

        // Wall comments
        WallCommentHeader header = find(profile, WallCommentHeader.class).get(0);
        EditText field = (EditText) header.findViewById(R.id.message_label);
        // Both an empty comment and a two-line comment are refused with the same dialog, and no
        // postComment call is made.
        for (String bad : new String[] { "", "two\nlines" }) {
            field.setText(bad);
            header.findViewById(R.id.post_comment_button).performClick();
            assertTrue(texts(topDialog()).contains("Please write a comment first."));
            topDialog().dismiss();
        }
        assertEquals(0, count("postComment"));
        field.setText("Nice park");
        header.findViewById(R.id.post_comment_button).performClick();
        GameLauncher.idle(1500);
        assertEquals(1, count("postComment"));
        List<WallRowView> rows = find(profile, WallRowView.class);
        // The new comment shows in the second wall row, and the first row can be removed by this
        // player.
        assertEquals("Nice park", text(rows.get(1), R.id.message_label));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.remove_comment_button).getVisibility());
        rows.get(0).findViewById(R.id.remove_comment_button).performClick();
        GameLauncher.idle(1000);
        // Removing the first row sends one deleteComment, after which the new comment is the first
        // row.
        assertEquals(1, count("deleteComment"));
        assertEquals("Nice park", text(find(profile, WallRowView.class).get(0), R.id.message_label));
        // With an empty user name, posting opens the name dialog first; closing it shows the
        // message asking for a name.
        gc.userInfo.name = "";
        find(profile, WallCommentHeader.class).get(0).sendWallMessage();
        GameLauncher.idle(100);
        assertTrue(topDialog() instanceof ChangeUserNameDialogView);
        topDialog().dismiss();
        assertTrue(texts(topDialog()).contains("Please choose a name before you post on a wall."));
        topDialog().dismiss();
        gc.userInfo.name = "Keeper";

        // Keeper avatar
        details = find(profile, ProfileDetailsView.class).get(0);
        details.findViewById(R.id.choose_avatar_button).performClick();
        assertTrue(topDialog() instanceof ChangeZooKeeperDialogView);
        // The fifth animal button stores the avatar as JSON with index 5, makes it the game guide
        // and closes the dialog.
        topDialog().findViewById(R.id.fifth_animal_button).performClick();
        assertEquals("{\"gender\":\"female\",\"index\":5}", gc.userInfo.avatar);
        assertEquals(gc.userInfo.avatar, gc.getGameGuide());
        assertNull(topDialog());
        find(profile, WallCommentHeader.class).get(0).findViewById(R.id.post_comment_button).performClick();
        // The next dialog from the post button shows the guide image drawn from avatar_5.
        ImageView guide = (ImageView) topDialog().findViewById(R.id.guide_image_view);
        assertEquals(R.drawable.avatar_5, shadowOf(guide.getDrawable()).getCreatedFromResId());
        topDialog().dismiss();

        // Karma rating
        details = find(profile, ProfileDetailsView.class).get(0);
        details.findViewById(R.id.social_rating_button).performClick();
        GameLauncher.idle(100);
        DialogView rating = topDialog();
        assertTrue(rating instanceof SocialRatingDialogView);
        // The social rating dialog's hearts have the same cover width as the profile's.
        assertEquals(cover, coverWidth(rating.findViewById(R.id.karma_view)));
        rating.findViewById(R.id.ok_button).performClick();
        assertNull(topDialog());
        // A karma row per karma item: its name, happiness stars and karma level hearts.
        List<KarmaRowView> karma = find(profile, KarmaRowView.class);
        assertEquals(4, karma.size());
        // Full cover widths of empty star and heart views serve as the scale for each row's
        // expected cover.
        int stars = emptyCover(new RatingStarView(profile)), levels = emptyCover(new RatingKarmaView(profile));
        int[] happiness = { 1, 2, 4, 5 };
        for (int i = 0; i < 4; i++) {
            assertEquals(((StormHashMap) gc.karmaList.get(i)).getString("name"), text(karma.get(i), R.id.name_label));
            // Star cover is the full width × (5 − happiness) / 5 in integer math; for example, a
            // full width of 100 and happiness 2 give 60.
            assertEquals(stars * (5 - happiness[i]) / 5, coverWidth(karma.get(i).findViewById(R.id.star_rating_view)));
            // Heart cover is the full width × (3 − i) / 4, so row 0 is three quarters covered and
            // row 3 is not covered.
            assertEquals(levels * (3 - i) / 4, coverWidth(karma.get(i).findViewById(R.id.karma_rating_view)));
        }
    }
}
