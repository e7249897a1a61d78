/*
 * Describes one mail box as a node in a tree of boxes: its id, name, parent's id, box type and
 * content type, set once in the constructor and exposed only through getters. Boxes display and
 * sort by name alone.
 */
package com.calrovio.controller.util.hplusmail.model;

public class SimpleMailBox implements Comparable<SimpleMailBox>
{
  private int boxId;
  private String boxName;
  private int parentBoxId;
  private int boxType;
  private int contentType;

  public SimpleMailBox(int boxId, String boxName, int parentBoxId, int boxType, int contentType)
  {
    this.boxId = boxId;
    this.boxName = boxName;
    this.parentBoxId = parentBoxId;
    this.boxType = boxType;
    this.contentType = contentType;
  }

  @Override
  public String toString()
  {
    return boxName;
  }

  @Override
  public int compareTo(SimpleMailBox otherBox)
  {
    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a null name on either
    // side throws NullPointerException.
    return boxName.compareTo(otherBox.boxName);
  }

  public int getBoxId()
  {
    return boxId;
  }

  public String getBoxName()
  {
    return boxName;
  }

  public int getParentBoxId()
  {
    return parentBoxId;
  }

  public int getBoxType()
  {
    return boxType;
  }

  public int getContentType()
  {
    return contentType;
  }
}
