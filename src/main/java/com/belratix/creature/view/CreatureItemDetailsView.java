/*
 * Floating details bubble for a board cell, showing its name, a progress string and a countdown to
 * maturity. On the user's own board, detailsShouldShow decides whether a growing item warrants the
 * bubble; on a foreign board the base rule decides. updatePosition projects the cell's point to
 * screen space and pins the bubble above it. refreshData fills the labels and toggles the timer
 * views.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ItemDetailsViewBase;

public class CreatureItemDetailsView extends ItemDetailsViewBase {
    private TextView timeLeftLabel;
    private TextView collectLabel;
    private ImageView clockImage;
    private View collectView;

    private Cell previousCell;

    public CreatureItemDetailsView(Context context) {
        super(context);
    }

    public CreatureItemDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init() {
        super.init();

        initOutlets();
    }

    /**
     * The views are looked up by generated ids. hideTimer later uses all four of them without null
     * checks, so this layout must provide each one.
     */
    protected void initOutlets() {
        this.timeLeftLabel = (TextView) findViewById(R.id.time_left_label);
        this.collectLabel = (TextView) findViewById(R.id.collect_label);
        this.clockImage = (ImageView) findViewById(R.id.clock_image);
        this.collectView = findViewById(R.id.collect_view);
    }

    protected boolean detailsShouldShow() {
        boolean shouldShow;
        // On the user's own board, an animal shows only once its timer has started and while it is
        // under 100%. Trees and decorations show while under 100%. Buildings show when they have
        // no maturity time or are still incomplete, so a building with maturity 0 shows even at
        // 100%.
        if (!GameContext.instance().isCurrentBoardForeign()) {
            Item item = this.cell.getItem();
            shouldShow = ((item.isAnimal() && this.cell.getStartTime() > 0 && this.cell.percentCompleted() < 1.0d) || ((item.isTree() || item.isDecoration()) && this.cell.percentCompleted() < 1.0d)) || (item.isBuilding() && (item.maturity <= 0 || this.cell.percentCompleted() < 1.0d));
        } else {
            shouldShow = super.detailsShouldShow();
        }
        return shouldShow;
    }

    protected void updatePosition() {
        float offsetDetail = this.cell.getItem().getOffsetDetail();
        // The detail offset is subtracted on x and z only: an offsetDetail of 2 gives (-2, 0, -2).
        // The item's own offset is then added before the point is projected to the screen.
        Vertex offset = Vertex.make(-offsetDetail, 0.0f, -offsetDetail);
        CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(this.cell.point().add(offset).add(this.cell.getItem().getOffset()));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Centres the bubble horizontally on the point and puts its bottom edge on it. For
        // example, x 300 with width 100 gives leftMargin 250, and y 400 with height 80 gives
        // topMargin 320. The layout params must be RelativeLayout params with a fixed width and
        // height.
        params.leftMargin = ((int) screenPoint.x) - (params.width / 2);
        params.topMargin = ((int) screenPoint.y) - params.height;
        setLayoutParams(params);
    }

    protected void refreshData() {
        String pct;
        Item item = this.cell.getItem();
        // Cells being prepared, built or added show a fixed text instead of a countdown. Kinds
        // with no running timer, such as an animal whose start time is 0, get an empty string.
        if (this.cell.isInPreparation() || this.cell.isUnderConstruction() || this.cell.isBeingAdded()) {
            pct = "Under Construction";
        } else {
            if ((item.isTree() || item.isDecoration() || (item.isBuilding() && item.maturity > 0) || (item.isAnimal() && this.cell.getStartTime() > 0))) {
                pct = StringUtil.shortTimeRemainingString(this.cell.secondsToMaturity());
            } else {
                pct = "";
            }
        }
        // When onlyDetails (from the base class) is set, the timer, name and percent views are
        // hidden and only the visitor name label stays visible.
        hideTimer(onlyDetails);

        if (onlyDetails) {
            this.visitorNameLabel.setVisibility(VISIBLE);
        } else {
            this.visitorNameLabel.setVisibility(INVISIBLE);
        }

        this.nameLabel.setText(item.name);
        this.visitorNameLabel.setText(item.name);
        this.percentLabel.setText(pct);

        // The remaining time is truncated to whole seconds and split into units. For example,
        // 93784 becomes 1 day, 2 h, 3 m and 4 s and is shown as "1d 2h". Only the two largest
        // non-zero units are shown, or the seconds alone when less than a minute remains.
        int seconds = (int)this.cell().secondsToMaturity();
        String timeLeftStr;
        int days, hours, minutes;
        days= seconds/86400; seconds %= 86400;
        hours = seconds/3600;
        seconds %= 3600;
        minutes = seconds/60;
        seconds %= 60;

        // Items with maturity 0 have no countdown: the timer is hidden whatever onlyDetails chose
        // above, and the visitor name is shown instead.
        if(this.cell().getItem().maturity==0) {
            this.hideTimer(true);
            this.visitorNameLabel.setVisibility(VISIBLE);
        } else {
            if(days > 0) {
                timeLeftStr = days + "d " + hours + "h";
            } else if(hours > 0) {
                timeLeftStr = hours + "h " + minutes + "m";
            } else if(minutes > 0) {
                timeLeftStr = minutes + "m " + seconds + "s";
            } else {
                timeLeftStr = seconds + "s";
            }
            this.timeLeftLabel.setText(timeLeftStr);
        }
    }

    public void show() {
        super.show();

        // canSeeMe comes from the base class; the view is set visible here only when that flag
        // holds.
        if (canSeeMe) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        previousCell = null;
        super.hide();
    }

    /**
     * Shows or hides the clock, countdown and collect views together with the name and percent
     * labels. INVISIBLE is used rather than GONE, so the bubble keeps its size while they are
     * hidden.
     */
    private void hideTimer(boolean hide) {
        int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        this.clockImage.setVisibility(visibility);
        this.timeLeftLabel.setVisibility(visibility);
        this.collectLabel.setVisibility(visibility);
        this.collectView.setVisibility(visibility);

        this.nameLabel.setVisibility(visibility);
        this.percentLabel.setVisibility(visibility);
    }
}
