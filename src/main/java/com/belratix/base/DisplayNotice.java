/*
 * Notice model whose readiness depends on which activity is currently showing.
 */
package com.belratix.base;

public class DisplayNotice extends ModelObject {
	public String action;
	public String icon;
	protected String requiredVC;

	public String requiredVC() {
		// A null or empty requiredVC falls back to GameActivity.
		if(requiredVC == null || requiredVC.length() == 0) return "GameActivity";
		return requiredVC;
	}
	
	public boolean readyToShow() {
		RootAppBase rootAppBase = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
		// Compares simple class names only, so the package is ignored.
		if(rootAppBase.currentActivity().getClass().getSimpleName().equals(requiredVC())) return true;
		return false;
	}
}
