package com.belratix.creature.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * CreatureBreedingActivity.java
 *
 * This is the popup controller for the breeding cave
 */
public class CreatureBreedingActivity extends S8Activity {

	public ListView creature1TableView;
	public ListView creature2TableView;
	// the breedingCave with creatures within it
	public Cell breedingCaveCell;
	// the breeding button
	private Button breedingButton;
	private TextView breedingCostLabel;
	private View costView;
	// the list of creatures inside the breeding cave
	public List<Citizen> citizenArray;
	// the selectedRows of the two tableviews
	public int selectedCreature1Row;
	public int selectedCreature2Row;
	// static readouts
	final static int defaultTableRowHeight = 55;
	final static int noneSelectedCreatureRow = -1;
	// creatureTableView tags
	public int creature1TableId = 1;
	public int creature2TableId = 2;
	
	/**
	 * Layout must be set before outlets are looked up, and outlets before viewDidLoad uses them.
	 */
	@Override
	protected void onCreate() {
		super.onCreate();
		
		setContentView(R.layout.creature_breeding_activity);
		
		initOutlets();
		
		viewDidLoad();
	}

	protected void initOutlets() {		
		creature1TableView = (ListView)findViewById(R.id.creature1_table_view);
		creature2TableView = (ListView)findViewById(R.id.creature2_table_view);
		breedingButton = (Button)findViewById(R.id.breeding_button);
		breedingCostLabel = (TextView)findViewById(R.id.breeding_cost_label);
		costView = findViewById(R.id.cost_view);
	}
	
	protected void viewDidLoad() {
		resetInterface();
		// Update cost label
		if(GameContext.instance().appConstants.breedingCost > 0) {
			// A positive cost is shown. Otherwise the cost area is hidden but keeps its space,
			// since INVISIBLE is not GONE.
			breedingCostLabel.setText(Integer.toString(GameContext.instance().appConstants.breedingCost));
		} else {
			costView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void resetInterface() {
		// Reset the state of the interface
		selectedCreature1Row = noneSelectedCreatureRow;
		selectedCreature2Row = noneSelectedCreatureRow;
		
		breedingButton.setEnabled(false);
		// 128 draws the disabled button and cost at about half opacity; 255 restores them fully.
		ViewUtil.setAlpha(breedingButton, 128);
		ViewUtil.setAlpha(costView, 128);
		
		// Tell our creatureTableViews to refresh themselves
		creature1TableView.setAdapter(new CreatureTableViewAdapter(this, creature1TableId));
		creature2TableView.setAdapter(new CreatureTableViewAdapter(this, creature2TableId));
	}
	
	/**
	 * Map order is arbitrary, so the array is sorted. The interface is reset afterwards because
	 * selected rows index into this sorted array.
	 */
	public void setupWithCitizens(Map<String, Citizen> citizenDict, Cell cell) {
		// Pull the citizen objects out of the dictionary and into an array
		citizenArray = new ArrayList<Citizen>();
		
		breedingCaveCell = cell;
		
		for(String key : citizenDict.keySet()) {
			Citizen currentCitizen = citizenDict.get(key);
			citizenArray.add(currentCitizen);
		}
		
		sortCitizenArray();
		
		// Setup the selected rows
		resetInterface();
	}
	
	/**
	 * Collections.sort is stable, so the last sort wins. The result is ordered by level, ties by
	 * type, then by name.
	 */
	private void sortCitizenArray() {
		// Sort by first name
		Collections.sort(citizenArray, Citizen.NameComparator);
		// Sort by monster type
		Collections.sort(citizenArray, Citizen.TypeComparator);
		// Sort by monsterLevel
		Collections.sort(citizenArray, Citizen.LevelComparator);
	}

	
	// dismiss scrollView Event
	public void dismissed(View sender) {
		resetInterface();
		
		// Maintain building selection, if any
		GameController.instance().refreshContextualMenu(breedingCaveCell);
		
		AppBase.jumpToPage("GameActivity", 0,R.anim.zoom_out, AppBase.menuSlideOutSound);
	}
	
	public void breed(View sender) {
		
		// If the user cannot afford it, nothing happens and the popup stays open.
		if(PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BREED_ANIMAL, GameContext.instance().appConstants.breedingCost, PurchaseManager.CurrencyType.CASH, 0)) {
			// Make sure they selected both creatures
			if(!bothParentsSelected()) {
				// An incomplete selection just closes the popup without breeding.
				dismissed(null);
				return;
			}
			
			// Get the board entry from the global list again
			breedingCaveCell = GameContext.instance().board.exactCellAtPoint(this.breedingCaveCell.getPoint(), breedingCaveCell.itemId);
			
			Citizen parent1 = citizenArray.get(selectedCreature1Row);
			Citizen parent2 = citizenArray.get(selectedCreature2Row);
			
			if(parent1 != null && parent2 != null) {
				BoardManager.instance().breedCitizenAtCell(breedingCaveCell, parent1.citizenId, parent2.citizenId);
			}
			
			dismissed(null);
		}
	}
	
	private boolean bothParentsSelected() {
		// The same row picked in both tables does not count, so a creature cannot breed with
		// itself.
		if(selectedCreature1Row != noneSelectedCreatureRow && selectedCreature2Row != noneSelectedCreatureRow && selectedCreature1Row != selectedCreature2Row) {
			return true;
		}
		return false;
	}
	
	// Check to see if a row is selected by the user
	private boolean isAlreadySelectedRow(int row) {
		return row == selectedCreature1Row || row == selectedCreature2Row;
	}
	
	public void creatureRowViewSelected(int tableId, int rowId) {
		// Check if this citizen can be selected
		boolean canBreed = citizenArray.get(rowId).canBreed();
		if(canBreed) {
			// If this row is already selected, we need to deselect it
			if(isAlreadySelectedRow(rowId)) {
				// A row selected in either table counts as selected. Tapping in table 1 a row
				// chosen in table 2 clears table 1's selection rather than choosing it.
				if(tableId == creature1TableId) {
					selectedCreature1Row = noneSelectedCreatureRow;
				} 
				else {
					selectedCreature2Row = noneSelectedCreatureRow;
				}
			}
			// Otherwise we need to select it
			else {
				if(tableId == creature1TableId) {
					selectedCreature1Row = rowId;
				} 
				else {
					selectedCreature2Row = rowId;
				}
			}
			// reload tableViews
			((CreatureTableViewAdapter)creature1TableView.getAdapter()).notifyDataSetChanged();
			((CreatureTableViewAdapter)creature2TableView.getAdapter()).notifyDataSetChanged();
			// highlight/dim "Breed" button
			if(bothParentsSelected()) {
				breedingButton.setEnabled(true);
				ViewUtil.setAlpha(breedingButton, 255);
				ViewUtil.setAlpha(costView, 255);
			} else {
				breedingButton.setEnabled(false);
				ViewUtil.setAlpha(breedingButton, 128);
				ViewUtil.setAlpha(costView, 128);
			}
		}
	}
}
