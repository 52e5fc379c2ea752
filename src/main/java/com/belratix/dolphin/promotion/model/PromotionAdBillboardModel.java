package com.belratix.dolphin.promotion.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad billboard beside the board's south edge, where the first two expansion arrows would be.
 * It shows while GameContext.ads "billboard" has ads (PromotionAdDialog); a tap on it pops the
 * next ad as a dialog. Its look is driveStarData "promotionAdBillboard" (texture, width, height).
 */
public class PromotionAdBillboardModel extends DriveModel implements DialogView.Delegate {
	private static PromotionAdBillboardModel instance = null;

	public static PromotionAdBillboardModel instance() {
		if (instance == null) {
			instance = new PromotionAdBillboardModel();
		}
		return instance;
	}

	private List<?> ads() {
		StormHashMap ads = GameContext.instance().ads;
		StormHashMap billboard = ads == null ? null : ads.getDictionary("billboard");
		return billboard == null ? null : billboard.getArray("ads");
	}

	public boolean shouldShow() {
		List<?> ads = ads();
		return ads != null && !ads.isEmpty();
	}

	/** screenPt is in points, as the board's taps are. */
	public boolean wasTapped(Point screenPt) {
		if (!shouldShow()) {
			return false;
		}
		float scale = ScreenMetrics.scale();
		List<BillboardPrimitive> hits = new ArrayList<BillboardPrimitive>();
		associatedView().intersectsWithRay(
				DriveEngine.currentScene.getCameraRay(new Point((int) (screenPt.x * scale), (int) (screenPt.y * scale))), hits);
		return !hits.isEmpty();
	}

	/** Removes the next ad and returns its dialog; the billboard updates once the dialog closes. */
	public PromotionAdDialogView popAd(Context ctx) {
		return new PromotionAdDialogView(ctx, (PromotionAdDialog) ads().remove(0));
	}

	@Override
	public void dialogDidClose(View sender) {
		refreshView();
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new BillboardStar(this);
	}

	/** One billboard, hidden while there is no ad. */
	private static class BillboardStar extends DriveStar {
		private BillboardPrimitive sign;

		BillboardStar(DriveModel model) {
			super(model);
		}

		@Override
		public void refresh() {
			StormHashMap data = GameContext.instance().driveStarData;
			StormHashMap view = data == null ? null : data.getDictionary("promotionAdBillboard");
			if (sign == null && view != null) {
				sign = new BillboardPrimitive(this);
				sign.setTextureFile(view.getString("texture"));
				sign.setWidth(view.getFloat("width"));
				sign.setHeight(view.getFloat("height"));
				sign.setLayer(150);
			}
			if (sign != null) {
				float width = BoardManager.instance().allowedWidth() / 120;
				float height = BoardManager.instance().allowedHeight() / 120;
				sign.setPosition(width / 4, 0, height + 1.2f);
				sign.setHidden(!instance().shouldShow());
			}
		}

		@Override
		public int billboardList(BillboardPrimitive[] out) {
			int count = super.billboardList(out);
			if (sign != null && count < out.length) {
				out[count++] = sign;
			}
			return count;
		}

		@Override
		public void dealloc() {
			if (sign != null) {
				sign.ownerRelease();
				sign.dealloc();
				sign = null;
			}
			super.dealloc();
		}
	}
}
