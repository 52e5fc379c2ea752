package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;

/**
 * A small panel that floats over a cell on the game screen with the item's name and time left,
 * updated every second while it shows.
 */
public class ItemDetailsViewBase extends RelativeLayout {
    protected Cell cell;
    /** Only the name is shown (a foreign board). */
    protected boolean onlyDetails;
    /** The panel is up for the current cell. */
    protected boolean canSeeMe;
    protected TextView nameLabel, percentLabel, visitorNameLabel;
    private RelativeLayout host;
    private final Runnable ticker = new Runnable() {
        public void run() {
            if (canSeeMe && cell != null) {
                updatePosition();
                refreshData();
                postDelayed(this, 1000);
            }
        }
    };

    public ItemDetailsViewBase(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ItemDetailsViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_details_view, this, true);
        init();
    }

    protected void init() {
        nameLabel = (TextView) findViewById(ResourceHelper.getId("name_label"));
        percentLabel = (TextView) findViewById(ResourceHelper.getId("percent_label"));
        visitorNameLabel = (TextView) findViewById(ResourceHelper.getId("visitor_name_label"));
    }

    public Cell cell() {
        return cell;
    }

    /** Shows the panel for a cell, or hides it for null. */
    public void update(Cell cell) {
        this.cell = cell;
        onlyDetails = GameContext.instance().isCurrentBoardForeign();
        if (cell == null) {
            hide();
        } else {
            show();
        }
    }

    /** Base rule: any cell shows at least its name. */
    protected boolean detailsShouldShow() {
        return cell != null && cell.getItem() != null;
    }

    /** Keeps the panel centred over its cell (subclasses place it from the scene). */
    protected void updatePosition() {
    }

    protected void refreshData() {
        if (cell != null && nameLabel != null) {
            nameLabel.setText(cell.getItem().name);
        }
    }

    public void show() {
        canSeeMe = detailsShouldShow();
        if (!canSeeMe) {
            hide();
            return;
        }
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) CallCenter.getGameActivity().findViewById(android.R.id.content);
            host = new RelativeLayout(getContext());
            content.addView(host, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            host.addView(this, new RelativeLayout.LayoutParams((int) (160 * dp), (int) (64 * dp)));
        }
        setVisibility(VISIBLE);
        removeCallbacks(ticker);
        ticker.run();
    }

    public void hide() {
        canSeeMe = false;
        removeCallbacks(ticker);
        setVisibility(INVISIBLE);
        if (host != null && host.getParent() != null) {
            host.removeView(this);
            ((ViewGroup) host.getParent()).removeView(host);
        }
        host = null;
    }
}
