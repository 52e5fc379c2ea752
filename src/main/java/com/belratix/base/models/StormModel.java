/*
 * Fills a model's public members from a string-keyed dictionary by reflection on the runtime
 * class, so subclasses receive the values. Each key is optionally renamed through fieldsMap, then
 * a public setter named set plus the capitalised name, taking exactly the value's runtime class,
 * is tried. If no such setter exists or it throws, the public field of that name is assigned
 * instead, with the value's text converted for primitive and String fields. Entries that match
 * nothing or fail to convert are skipped silently. Subclass field initializers run after this
 * constructor returns, so they overwrite values assigned here.
 */
package com.belratix.base.models;

import com.belratix.base.StormHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

/**
 * The super class of Storm8 model.
 */
public class StormModel {

	/**
	 * Creates an empty model.
	 */
	public StormModel() {
		
	}
	
	/**
	 * Initializes the object with specific dictionary
	 * @param dictionary The Storm8 dictionary which will be initialized to the object.
	 */
	public StormModel(StormHashMap dictionary) {
	    // A null fieldsMap means every dictionary key is used directly as the member name.
	    this(dictionary, null);
	}
	
	/**
     * Initializes the object with specific dictionary and fields map
     * @param dictionary The Storm8 dictionary which will be initialized to the object.
     * @param fieldsMap  The map of the fields.
     */	
    public StormModel(StormHashMap dictionary, Map<String, String> fieldsMap) {
        
        if (dictionary != null) {
            // getClass() gives the concrete subclass, so getMethod and getField find its public
            // members, including inherited ones.
            Class<?> myselfClass = this.getClass();
            Set<Map.Entry<String, Object>> entrySet = dictionary.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                Object value = entry.getValue();
                String fieldName = key;
                // Only keys present in fieldsMap are renamed; any other key keeps its own name.
                if (fieldsMap != null && fieldsMap.containsKey(key))
                {
                    fieldName = fieldsMap.get(key);
                }
                try {
                    String setMethodName = getSetMethodName(fieldName);
                    if (setMethodName != null) {
                        try {
                            Method method = null;
                            
                            // The parameter type must equal value.getClass() exactly, so an
                            // Integer value does not match setCount(int) and falls through to
                            // field access. A null value throws here, is caught below, and then
                            // only succeeds on a non-String object field.
                            method = myselfClass.getMethod(setMethodName, value.getClass());
                            if (method != null) {
                                method.invoke(this, value);
                                // A successful setter call skips the field path; a setter that
                                // throws lands in the catch and still falls through to direct
                                // assignment.
                                continue;
                            }
                        } catch (NoSuchMethodException e) {
                            // Failed to find set* for particular type
                            // continue to direct field access
                        } catch (Exception e) {
                            // Any other type of exception
                        }
                    }
                    
                    // getField throws rather than returning null for a missing or non-public
                    // field, and the outer catch then skips the entry.
                    Field field = myselfClass.getField(fieldName);
                    if (field != null) {
                        Class<?> fieldType = field.getType();
                        if (fieldType == int.class) {
                            // Parsing the text lets both "12" and Integer 12 fill an int field,
                            // while "12.5" throws NumberFormatException and the entry is dropped.
                            field.setInt(this, Integer.parseInt(value.toString()));
                        } else if (fieldType == long.class) {
                            field.setLong(this, Long.parseLong(value.toString()));
                        } else if (fieldType == float.class) {
                            field.setFloat(this, Float.parseFloat(value.toString()));
                        } else if (fieldType == double.class) {
                            field.setDouble(this, Double.parseDouble(value.toString()));
                        } else if (fieldType == boolean.class) {
	                        String strValue = value.toString();
	                        boolean booleanValue = Boolean.parseBoolean(strValue);
	                        // Besides "true" in any case, text whose first character is a nonzero
	                        // digit counts as true: "1" and "25" give true, while "0", "05" and
	                        // "yes" give false.
	                        if (!booleanValue && strValue.length() > 0) {
	                            char firstDigit = strValue.charAt(0);
                            
	                            if (Character.isDigit(firstDigit) && firstDigit != '0') {
	                                booleanValue = true;
	                            }
	                        }
	                        field.setBoolean(this, booleanValue);
                        } else if (fieldType == String.class) {
                            field.set(this, value.toString());
                        } else {
                            // Other field types take the value unchanged; an incompatible type
                            // throws IllegalArgumentException and the entry is skipped.
                            field.set(this, value);
                        }
                    }          
                } 
                catch (Exception e) {
                    // Invalid or unknown field
                }
            }
        }
    }

    
    // Utility methods
    private String getSetMethodName(String fieldName)
    {
         // Stays null for a null or empty name, which makes the caller skip straight to field
         // access; "level" becomes "setLevel".
         String result = null;
         
         if (fieldName != null && fieldName.length() != 0)
         {
             StringBuilder sb = new StringBuilder();
             
             sb.setLength(0);
             sb.append("set").append(Character.toUpperCase(fieldName.charAt(0))).append(fieldName.substring(1));
             result = sb.toString();
         }
         
         return result;
    }

		
}
