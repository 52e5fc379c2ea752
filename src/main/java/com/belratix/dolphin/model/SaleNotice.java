package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * A mandatory notice offering a sale of in-app packages, shown by SaleDialogView.
 */
public class SaleNotice extends DisplayNotice {
}
