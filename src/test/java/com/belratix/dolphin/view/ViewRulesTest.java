/*
 * Checks static helpers of the rating and name views that need no inflated views: the width hiding
 * unrated icons and the check of a new user name.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belratix.base.util.ProductInfo;

import org.junit.Test;

/** Pure rules of the rating, name and offer views. */
public class ViewRulesTest {
    @Test
    public void coverHidesTheUnratedPartOfTheIcons() {
        // The cover width is the unrated icon count times the icon width: (5 - 3.5) * 16 = 24;
        // ratings above the count or below zero are clamped, giving 0 and 80.
        assertEquals(24, RatingView.coverWidth(3.5f, 5, 16));
        assertEquals(80, RatingView.coverWidth(0f, 5, 16));
        assertEquals(0, RatingView.coverWidth(7f, 5, 16));
        assertEquals(80, RatingView.coverWidth(-1f, 5, 16));
    }

    @Test
    public void userNameIsTrimmedAndLimited() {
        // Surrounding spaces are trimmed; blank or null names give null, as does a name of 13
        // characters against a limit of 12, while a limit of 0 lets any length through.
        assertEquals("Bob", ChangeUserNameDialogView.validName("  Bob ", 12));
        assertNull(ChangeUserNameDialogView.validName("   ", 12));
        assertNull(ChangeUserNameDialogView.validName(null, 12));
        assertNull(ChangeUserNameDialogView.validName("abcdefghijklm", 12));
        assertEquals("abcdefghijklm", ChangeUserNameDialogView.validName("abcdefghijklm", 0));
    }

}
