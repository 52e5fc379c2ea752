/*
 * Reads a JSON asset of context-menu definitions once, when the shared instance is first created.
 * It keeps the menu view's class name and the table of named menus. It builds the menu view by
 * reflection on first use. When a menu is shown, the menu name, params and target are stored in
 * fields, and the parse helpers read those fields to turn each item dictionary into a resolved
 * copy for the view. menuItemForKey and the item show, hide, enable and disable methods look items
 * up in the menu that was shown last, so a menu must be shown before they are called.
 */
package com.belratix.base.util;

import android.content.Context;
import android.view.View;

import com.belratix.base.ModelObjectManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContextMenu {
	/**
	 * Class named by settings.viewClassName in the asset; menuView needs it to have a public
	 * constructor taking a single Context.
	 */
	public Class<View> viewClass;
	/**
	 * Maps each menu name to an array of item dictionaries, taken from the asset's "menus" key.
	 */
	public StormHashMap menus;
	
	public static final String DEFAULT_JSON_FILE = "contextMenu.json";
	
	private boolean animatedTransition = false;
	private Object currentTarget;
	public String currentMenu = null;
	private StormHashMap currentParams = null;

	public ContextMenuInterface menuView;
	static ContextMenu instance = null;
	
	/**
	 * Lazily created without synchronization, so the first call reads and parses the asset on the
	 * calling thread.
	 */
	public static ContextMenu menu() {
		if (instance == null) {
			instance = new ContextMenu();
		}
		return instance;
	}
	
	/**
	 * Any failure here (missing asset, bad JSON, unknown class name) is only printed, which leaves
	 * viewClass and menus null.
	 */
	public ContextMenu() {
		try {
			InputStream contextMenuJsonInputStream = RootAppBase.instance().getAssets().open(DEFAULT_JSON_FILE);
			StringBuffer buf = new StringBuffer();

			BufferedReader in = new BufferedReader(new InputStreamReader(contextMenuJsonInputStream), 8192);
			String line;
			// readLine drops line breaks and the lines are joined with no separator; JSON does not
			// need the breaks between tokens.
			while ((line = in.readLine()) != null) {
				buf.append(line);
			}
			in.close();

			JSONObject obj = new JSONObject(buf.toString());
			ModelObjectManager manager = new ModelObjectManager();
			StormHashMap h = manager.parseHashMap(obj);
			viewClass = (Class<View>) Class.forName(h.getDictionary("settings").getString("viewClassName"));
			menus = h.getDictionary("menus");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built once with the game activity as its Context and then cached; if construction throws,
	 * the field stays null and the next call tries again.
	 */
	public ContextMenuInterface menuView() {
		if (menuView == null) {
			try {
				Constructor<?> ctor = viewClass.getConstructor(Context.class);
				menuView = (ContextMenuInterface)ctor.newInstance(CallCenter.getGameActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return menuView;
	}

	/**
	 * getMethod finds only public methods, inherited ones included, whose parameter classes match
	 * exactly. Reflection errors and exceptions thrown by the invoked method, which arrive wrapped
	 * in InvocationTargetException, are printed and not rethrown.
	 */
	public static void invokeWithTarget(Object target, String action, Object[] params, Class[] paramsClasses) {
		try {
			Method method = target.getClass().getMethod(action, paramsClasses);
			method.invoke(target, params);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parameter classes come from each argument's runtime class, and only Integer is mapped to its
	 * primitive. For example, {5, "a"} gives {int, String} and matches a method taking (int,
	 * String), but a Boolean stays Boolean. A null element throws NullPointerException.
	 */
	public static void invokeWithTarget(Object target, String action, Object[] params) {
		Class[] paramsClasses = new Class[params.length];
		for (int i=0; i<params.length; i++) {
			Class tempClass = params[i].getClass();
			//- For Integer parameters, the parameter class is an instance of Integer,
			//  but since the argument is defined with type int rather than Integer,
			//  we need to provide it and not the object instance's class
			if (tempClass.equals(Integer.class))
				paramsClasses[i] = int.class;
			else
				paramsClasses[i] = params[i].getClass();
		}
		invokeWithTarget(target, action, params, paramsClasses);
	}

	/**
	 * The whole string must match, so "<count>" is a template variable while "x<count>" and "<a
	 * b>" are not.
	 */
	private boolean isTemplateVariable(String value) {
		return value.matches("<([A-Za-z0-9-]+)>");
	}

	/**
	 * Removes every angle bracket, so "<count>" becomes "count".
	 */
	private String templateVariableNameString(String templateVariable) {
		return templateVariable.replaceAll("<", "").replaceAll(">", "");
	}

	/**
	 * Every attribute is resolved through attrValue. currentTarget is then added as "target" only
	 * when the item does not already resolve to a non-null target.
	 */
	private StormHashMap parsedMenuItem(StormHashMap menuItem) {
		StormHashMap parsedMenuItem = new StormHashMap();
		for (String attr : menuItem.keySet()) {
			Object value = menuItem.get(attr);
			parsedMenuItem.put(attr, attrValue(value, attr));
		}

		if (currentTarget != null) {
			//- if target key already set on menuItem, don't override it
			if (parsedMenuItem.get("target") == null) {
				parsedMenuItem.put("target", currentTarget);
			}
		}

		return parsedMenuItem;
	}

	/**
	 * Scalars are wrapped in a one-element list so lists and single values share one path. A
	 * one-element result is unwrapped again except for "params", which always stays a list: label
	 * ["OK"] gives "OK", but params "<id>" gives [value of id].
	 */
	private Object attrValue(Object value, String attr) {
		ArrayList list = new ArrayList();
		if (value instanceof List) {
			ArrayList temp = (ArrayList) value;
			for (Object item : temp) {
				list.add(attrValueItem(item, attr));
			}
		} else {
			list.add(attrValueItem(value, attr));
		}

		if (list.size() == 1 && !attr.equals("params")) {
			return list.get(0);
		} else {
			return list;
		}
	}

	/**
	 * "id" values are never substituted. If a template variable has no matching param, the literal
	 * string such as "<name>" is kept. Whenever an item holds a template variable, currentParams
	 * must be non-null.
	 */
	private Object attrValueItem(Object v, String attr) {
		Object value = v;
		if (attr.equals("id")) {
			return value;
		}

		if (value instanceof String) {
			String temp = (String)value;
			if (isTemplateVariable(temp)) {
				value = paramForTemplateVariable(temp);
			}
		}
		if (value != null) {
			return value;
		} else {
			return v;
		}
	}

	private Object paramForTemplateVariable(String templateVariable) {
		Object param = currentParams.get(templateVariableNameString(templateVariable));
		StormUtil.S8Assert(param != null, "params is null");
		return param;
	}

	/**
	 * Linear search of the raw, unsubstituted definitions of currentMenu that returns the first
	 * item whose "id" equals key, or null if none does. Every item must have a string "id".
	 */
	public StormHashMap menuItemForKey(String key) {
		ArrayList menuArr = menus.getArray(currentMenu);

		for (Object obj : menuArr) {
			StormHashMap menuItem = (StormHashMap)obj;
			if (menuItem.getString("id").equals(key)) {
				return menuItem;
			}
		}
		return null;
	}

	public void resetMenuItems() {
	}
   
	public void showMenu(String menuName) {
		menuView().show();
	}

	public void showMenuWithParams(String menuName, StormHashMap params){
		showMenuWithTarget(menuName, null, params);
	}

	public void showMenuWithTarget(String menuName, Object target) {
		showMenuWithTarget(menuName, target, null);
	}

	public void showMenuWithTarget(String menuName, Object target, StormHashMap params){
		showMenuWithTarget(menuName, target, params, null);
	}

	public void showMenuWithTarget(String menuName, Object target, StormHashMap params, ArrayList<StormHashMap> menuItems) {
		showMenuWithTarget(menuName, target, params, menuItems, null);
	}

	/**
	 * This overload carries out every public showMenuWithTarget variant. If menuName has no array
	 * in menus, nothing is displayed.
	 */
	private void showMenuWithTarget(String menuName, Object target, StormHashMap params, ArrayList<StormHashMap> menuItems, Object indexSet) {
		resetMenuItems();
		StormUtil.S8Assert(menus.get(menuName) != null, "Error: ContextMenu received an invalid menuName for 'showMenu:' method.");
		// Stored before any parsing, because parsedMenuItem and paramForTemplateVariable read
		// these fields.
		currentMenu = menuName;
		currentParams = params;
		currentTarget = target;
		ArrayList menu = menus.getArray(menuName);
		ArrayList<StormHashMap> newMenuItemsForDelegate = new ArrayList<StormHashMap>();

		if (menu != null) {
			for (Object object : menu) {
				StormHashMap menuItem = (StormHashMap)object;
				newMenuItemsForDelegate.add(parsedMenuItem(menuItem));
				// The view is told to enable the raw definition, not the parsed copy sent to
				// displayMenuItems.
				menuView().enableMenuItem(menuItem);
			}

			if (menuItems != null && menuItems.size() > 0) {
				ArrayList<StormHashMap> parsedMenuItems = new ArrayList<StormHashMap>();
				for (StormHashMap menuItem : menuItems) {
					parsedMenuItems.add(parsedMenuItem(menuItem));
				}
				if (indexSet == null) {
					indexSet = new int[menuItems.size()];
				}
				// extra items are placed in front of the menu's own items
				newMenuItemsForDelegate.addAll(0, parsedMenuItems);
			}

			// The view gets a single combined list: 3 defined items plus 2 extras gives 5 entries,
			// with the extras at indexes 0 and 1.
			menuView().displayMenuItems(newMenuItemsForDelegate);
		}
	}

	public void setMenuTitle(String title) {
		menuView().setMenuTitle(title);
	}

	public void hideMenu() {
		menuView().hide();
	}

	public void hideMenuItem(String itemKey) {
		StormHashMap menuItem = menuItemForKey(itemKey);
		menuView().hideMenuItem(menuItem);
	}

	public void showMenuItem(String itemKey) {
		StormHashMap menuItem = menuItemForKey(itemKey);
		if (menuItem != null) {
			menuView().showMenuItem(menuItem);
		}
	}

	public void disableMenuItem(String itemKey) {
		StormHashMap menuItem = menuItemForKey(itemKey);
		if (menuItem != null) {
			menuView().disableMenuItem(menuItem);
		}
	}

	public void enableMenuItem(String itemKey) {
		StormHashMap menuItem = menuItemForKey(itemKey);
		if (menuItem != null) {
			menuView().enableMenuItem(menuItem);
		}
	}

	public void setAttribute(String attribute, Object value, String buttonIdentifier) {
		menuView().setAttribute(attribute, value, buttonIdentifier);
	}

	public Object objectForAttribute(String attribute, String buttonIdentifier) {
		return menuView().attribute(attribute, buttonIdentifier);
	}

	/**
	 * The static instance is kept, so menu() afterwards returns this same object with menus null.
	 */
	public void dealloc() {
		menuView = null;
		currentMenu = null;
		menus.clear();
		menus = null;
		if (currentParams != null) {
			currentParams.clear();
		}
		currentParams = null;
		currentTarget = null;
	}

}
