/*
 * Combo box model that keeps its items in its own vector instead of the storage inherited from
 * DefaultComboBoxModel. Each list method shown here reads or changes that vector, while the
 * selected item stays with the superclass.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class MutableComboBoxModel extends DefaultComboBoxModel
{
    private final Vector<Object> dataVector = new Vector<Object>();

    /**
     * The implicit no-argument superclass constructor runs, so the selection starts as null rather
     * than as the first item.
     */
    public MutableComboBoxModel(Vector<?> v)
    {
        dataVector.addAll(v);
    }

    @Override
    public void addElement(Object anObject)
    {
        dataVector.add(anObject);
    }

    @Override
    public Object getElementAt(int index)
    {
        // Index -1 stands for no element and returns null instead of an index error.
        if (index == -1)
        {
            return null;
        }

        return dataVector.get(index);
    }

    @Override
    public int getIndexOf(Object anObject)
    {
        return dataVector.indexOf(anObject);
    }

    @Override
    public Object getSelectedItem()
    {
        return super.getSelectedItem();
    }

    @Override
    public int getSize()
    {
        return dataVector.size();
    }

    @Override
    public void insertElementAt(Object anObject, int index)
    {
        dataVector.add(index, anObject);
    }

    @Override
    public void removeAllElements()
    {
        dataVector.removeAllElements();
    }

    @Override
    public void removeElement(Object anObject)
    {
        dataVector.remove(anObject);
    }

    @Override
    public void removeElementAt(int index)
    {
        dataVector.removeElementAt(index);
    }

    @Override
    public void setSelectedItem(Object anObject)
    {
        // The selection is held by DefaultComboBoxModel, which stores any object given, whether or
        // not it is in dataVector.
        super.setSelectedItem(anObject);
    }

    public void addAll(final Vector<?> all)
    {
        // Appends the items in the order of the given vector.
        dataVector.addAll(all);
    }
}
