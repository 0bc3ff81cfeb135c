package com.draroren.cxb.ui.widget;

/**
 * Supplies a wheel with its item count, label text and maximum text length.
 */
public interface WheelAdapter {
    /**
     * 
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * Returns the item acting as a label for the given index
     * @param index the item index
     * @return text of the item label
     */
    public String getItem(int index);
    
    /**
     * @return Maximun length of text items
     */
    public int getMaximumLength();
}
