/*
 * Implements every citizen delegate callback, and initializeCitizens, as empty methods. Subclasses
 * override only the notices they need, and by itself it does nothing.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Citizen;

public class CitizenManagerBase implements CitizenBase.CitizenDelegate {
    public void initializeCitizens() {

    }

    @Override
    public void didStartActing(Citizen citizen) {

    }

    @Override
    public void didEndActing(Citizen citizen) {

    }

    @Override
    public void didStartMoving(Citizen citizen) {

    }

    @Override
    public void didEndMoving(Citizen citizen) {

    }

    @Override
    public void didFinishPlay(Citizen citizen) {

    }

}
