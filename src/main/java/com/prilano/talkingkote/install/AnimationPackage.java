/*
 * Holds one catalog entry's width, height and archive path. There are no setters, so the values
 * stay exactly as passed to the constructor, which does no checking.
 */
package com.prilano.talkingkote.install;

/**
 * Represents Animation Package data
 */
final class AnimationPackage {

  /** package width */
  private int width;
  /** package height */
  private int height;
  /** path of animation archive */
  private String path;

  /**
   * Creates AnimationPackage value object
   *
   * @param w width
   * @param h height
   * @param p link
   */
  public AnimationPackage(int w, int h, String p) {
    width = w;
    height = h;
    // findClosestPath later turns this path into a URL for the download.
    path = p;
  }

  /**
   * Returns width value set in constructor
   * @return the width
   */
  public final int getWidth() {
    return width;
  }

  /**
   * Returns height value set in constructor
   * @return the height
   */
  public final int getHeight() {
    return height;
  }

  /**
   * Returns path value set in constructor
   * @return the path
   */
  public final String getPath() {
    return path;
  }

}
