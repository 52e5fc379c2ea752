/*
 * Supplies one of the two citizen tables on CreatureBreedingActivity, and the table id given at
 * construction picks which one. For each row it builds or reuses a CreatureSelectRowView and fills
 * it from the citizen's canBreed result and the BoardManager breeding and morphing state. It also
 * uses both selected-row indexes from the activity: this table's own index marks the row selected,
 * and the other table's index goes in the disabled position.
 */
package com.belratix.creature.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.base.util.StormUtil;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.creature.view.CreatureSelectRowView;

import java.util.List;

class CreatureTableViewAdapter extends TableViewAdapter {

	private Context context;
	private CreatureBreedingActivity creatureBreedingActivityDelegate;
	private List<Citizen> citizenArray;
	/**
	 * Compared on every getView call against the activity's creature1TableId and creature2TableId.
	 */
	private int creatureTableId;

	public CreatureTableViewAdapter(CreatureBreedingActivity creatureBreedingActivity,
			int creatureTableId) {
		this.context = creatureBreedingActivity;
		this.creatureBreedingActivityDelegate = creatureBreedingActivity;
		// Only the list reference is kept. Changes to that same list show up here, but if the
		// activity later assigns a new list, this adapter does not see it.
		this.citizenArray = creatureBreedingActivityDelegate.citizenArray;
		this.creatureTableId = creatureTableId;
	}

	protected int getSections() {
		return 1;
	}

	protected int getRows(int section) {
		return (citizenArray == null) ? 0 : citizenArray.size();
	}

	protected View getHeader(int section, View convertView, ViewGroup parent) {
		return convertView == null ? new View(this.context) : convertView;
	}
	protected View getView(int section, int row, View convertView, ViewGroup parent) {
		CreatureSelectRowView csrv;
		if (convertView == null) {
			csrv = new CreatureSelectRowView(context);
		} else {
			csrv = (CreatureSelectRowView)convertView;
		}

		Citizen citizen = citizenArray.get(row);
		boolean canBreed = citizen.canBreed();
		boolean isBreeding = BoardManager.instance().isCitizenBreeding(citizen);
		boolean isMorphing = BoardManager.instance().isCitizenMorphing(citizen);

		// Example: in table 1, with selectedCreature1Row = 3 and selectedCreature2Row = 5, row 3
		// is selected and row 5 gets the disabled flag. A citizen whose canBreed is false also
		// gets the too-young flag.
		if (creatureTableId == creatureBreedingActivityDelegate.creature1TableId) {
			csrv.setWithCreatureSelectedDisabledTooYoungIsMorphingIsBreeding(
					citizenArray.get(row), 
					row == creatureBreedingActivityDelegate.selectedCreature1Row, 
					row == creatureBreedingActivityDelegate.selectedCreature2Row, 
					!canBreed,
							isMorphing,
							isBreeding);
			csrv.setIDs(creatureTableId, row);

		} else if (creatureTableId == creatureBreedingActivityDelegate.creature2TableId) {
			// Same call as above with the two selection indexes swapped, so the same row in table
			// 2 mirrors table 1.
			csrv.setWithCreatureSelectedDisabledTooYoungIsMorphingIsBreeding(
					citizenArray.get(row), 
					row == creatureBreedingActivityDelegate.selectedCreature2Row, 
					row == creatureBreedingActivityDelegate.selectedCreature1Row, 
					!canBreed,
							isMorphing,
							isBreeding);
			csrv.setIDs(creatureTableId, row);

		} else {
			// For an id matching neither table, the assert fires and the view is returned without
			// new data.
			StormUtil.S8Assert(false, "tableView should be either self.creature1TableView or self.creature2TableView");
		}

		return csrv;
	}

}
