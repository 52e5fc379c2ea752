/*
 * Subclasses the creature avatar for this app and adds nothing.
 */
package com.belratix.app.model;

import com.belratix.creature.model.CreatureAvatar;

public class Avatar extends CreatureAvatar 
{

}
