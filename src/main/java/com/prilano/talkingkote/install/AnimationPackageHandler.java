/*
 * SAX handler that turns each AnimationPackage element of the catalog into an AnimationPackage
 * object, collecting them in document order for findClosestPath to choose from.
 */
package com.prilano.talkingkote.install;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses catalog of animation packages
 */
final class AnimationPackageHandler
    extends DefaultHandler {

  /** List of Animation Packages */
  private List<AnimationPackage> packages;

  /** constructor init collection */
  AnimationPackageHandler() {
    super();
    packages = new LinkedList<AnimationPackage>();
  }

  /**
   * Detects entry into AnimationPackage element and saves it
   *
   * @param namespaceURI non-null if the element has namespace
   * @param localName local name
   * @param qName qualified name
   * @param atts element attributes
   */
  public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
    // Matching is on localName and is case-sensitive; all other elements and text are ignored.
    if("AnimationPackage".equals(localName)) {
      final String sWidth = atts.getValue("width");
      final String sHeight = atts.getValue("height");
      final String path = atts.getValue("path");
      // Elements missing width, height or path, or with a non-integer width or height, are dropped
      // silently and do not fail the parse.
      if(sWidth != null && sHeight != null && path != null) {
        try {
          packages.add(new AnimationPackage(Integer.parseInt(sWidth), Integer.parseInt(sHeight), path));
        } catch(NumberFormatException e) {
        }
      }
    }
  }

  /** Returns collection of Animation Packages */
  public final List<AnimationPackage> getPackages() {
    // Returns the live list, not a copy; it is empty when no element qualified.
    return packages;
  }

}
