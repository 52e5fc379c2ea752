/*
 * Supplies a single-section table of the activity's citizenArray, one CreatureSelectRowView per
 * citizen. Each row is marked from the activity's selectedCreatureRow, its isMorphReady check and
 * the BoardManager breeding and morphing state, all read again each time a row is built.
 */
package com.belratix.creature.activity;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.creature.view.CreatureSelectRowView;

class CreatureSelectActivityAdapter extends TableViewAdapter {

	private CreatureSelectActivity creatureSelectActivity;

	public CreatureSelectActivityAdapter(CreatureSelectActivity creatureSelectActivity) {
		this.creatureSelectActivity = creatureSelectActivity;
	}

	protected int getSections() {
		return 1;
	}

	protected int getRows(int section) {
		// A null list gives zero rows, so no row is ever requested.
		return (creatureSelectActivity.citizenArray == null) ? 0 : creatureSelectActivity.citizenArray.size();
	}

	protected View getHeader(int section, View convertView, ViewGroup parent) {
		// The header is an empty plain View, reused when one is passed back.
		return convertView == null ? new View(this.creatureSelectActivity) : convertView;
	}
	protected View getView(int section, int row, View convertView, ViewGroup parent) {
		CreatureSelectRowView csrv;
		if (convertView == null) {
			csrv = new CreatureSelectRowView(creatureSelectActivity);
		} else {
			// The cast assumes every recycled view came from this adapter.
			csrv = (CreatureSelectRowView)convertView;
		}

		Citizen citizen = creatureSelectActivity.citizenArray.get(row);
		boolean isBreeding = BoardManager.instance().isCitizenBreeding(citizen);
		boolean isMorphing = BoardManager.instance().isCitizenMorphing(citizen);
		// The row counts as selected only when its index equals selectedCreatureRow, and the
		// disabled flag is always false here.
		csrv.setWithCreatureSelectedDisabledMorphReadyIsMorphingIsBreeding(creatureSelectActivity.citizenArray.get(row), row == creatureSelectActivity.selectedCreatureRow, false, creatureSelectActivity.isMorphReady(citizen), isMorphing, isBreeding);
		csrv.setIDs(0, row);
		return csrv;
	}
}
