package de.taldanix.eclipse.wgadesigner.natures;

/**
 * Thrown when the WGA configuration of a runtime has a format version the designer cannot read.
 */
public class IncompatibleWGAConfigVersion extends Exception {

    private static final long serialVersionUID = 1L;

    public IncompatibleWGAConfigVersion(String message) {
        super(message);
    }

}
