package com.zaldetra.truesight.api.dto.im;

  /**
   * This interface defines an object that can be referenced through
   * its Key.
   *
   */

  public interface ReferencedObject
  {

    /**
      * allows callers to obtain the unique identifier of the object that
      * implements this interface.
      * @return a Key derivative specific to this Referenced object.
      *
      */
    public Key getKey();
  }
