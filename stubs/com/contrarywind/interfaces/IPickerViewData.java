/*
 * Stand-in for the picker library's item interface (com.contrarywind Android-PickerView, not
 * served by a registry): an item of a picker list gives the text the picker shows for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
