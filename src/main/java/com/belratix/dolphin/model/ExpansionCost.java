/*
 * Holds the price and requirement values of an expansion, identified by costId, with no behavior
 * of its own.
 */
package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

public class ExpansionCost extends ModelObject {
    public int costId;
    public int cost;
    public int favorCost;
    public int fertilizeCost;
    public int numPermits;
    public int groupSize;
    public int maturity;
}
