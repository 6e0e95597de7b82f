package com.bigkoo.pickerview.model;

/** Stand-in for the pickerview library's IPickerViewData (not served by any registry): an item that supplies its own label. */
public interface IPickerViewData {
    String getPickerViewText();
}
