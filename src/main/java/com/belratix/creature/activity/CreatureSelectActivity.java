package com.belratix.creature.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the creatures of the home board. With caveCell set (by the opener, CallCenter.set), the
 * picked creature starts its metamorphosis there; otherwise its details screen opens.
 */
public class CreatureSelectActivity extends S8Activity {
	public List<Citizen> citizenArray;
	public int selectedCreatureRow = -1;
	/** The metamorphosis cave the picked creature goes to, or null. */
	public Cell caveCell;
	protected ListView listView;

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.creature_select_activity);
		listView = (ListView) findViewById(R.id.list_view);
		((TextView) findViewById(R.id.title_label)).setText(caveCell != null ? "Choose a creature to morph" : "Your creatures");
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissed(v);
			}
		});
		citizenArray = new ArrayList<Citizen>(GameContext.instance().board.citizens.values());
		Collections.sort(citizenArray, Citizen.NameComparator);
		Collections.sort(citizenArray, Citizen.LevelComparator);
		refresh();
	}

	@Override
	public void refresh() {
		listView.setAdapter(new CreatureSelectActivityAdapter(this));
	}

	/** Ready to morph: it can morph and is neither morphing nor breeding. */
	public boolean isMorphReady(Citizen citizen) {
		BoardManager bm = BoardManager.instance();
		return citizen.canMorph() && !bm.isCitizenMorphing(citizen) && !bm.isCitizenBreeding(citizen);
	}

	/** Hands the creature of this row to the game screen (or its details screen). */
	public void didSelectRow(int row) {
		selectedCreatureRow = row;
		Citizen citizen = citizenArray.get(row);
		if (caveCell != null) {
			if (!isMorphReady(citizen)) {
				refresh();
				return;
			}
			Cell cave = Board.currentBoard().exactCellAtPoint(caveCell.point(), caveCell.itemId);
			dismissed(null);
			CallCenter.getGameActivity().startMorphStage1(citizen.citizenId, cave);
		} else {
			CallCenter.set("CitizenDetailsActivity", "citizenId", citizen.citizenId);
			AppBase.jumpToPage("CitizenDetailsActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
		}
	}

}
