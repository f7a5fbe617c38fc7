package de.syberix.spheon.jsoap;

/**
* Eine Instanz dieser Klasse dient als optionale,
* erste Rückgabe bei einer aufgerufenen Methode.
* Damit kann man steuern, was durch
* die verschiedenen <code>ret</code>, <code>inout</code>
* und <code>out</code> genau zurückgeliefert wird.
*/

public class SoapReturn {

  /** Das Ergebnis des Methodenaufrufs (Default) */
  public final static int RETURN = 0;
  /** Eingangsparameter */
  public final static int IN = 1;
  /** Inout-Parameter */
  public final static int INOUT = 2;
  /** Ausgangsparameter */
  public final static int OUT = 3;

  /**
  * Hier wird das Ergebnis des Methodenaufrufs gespeichert.
  */

  public class ReturnParameter {
    /**
     * Every slot starts as IN, including slot 0, until ret, inout or out changes it.
     */
    public int ret = IN;
    public Object value = null;
    public Class type = null;
    public String name = null;
  }

  /**
   * Slot 0 always holds the method result. Slots 1 to parameterCount hold the parameters.
   */
  private ReturnParameter[] rp = new ReturnParameter[1];

  /**
  * Erzeugt ein SoapReturn Objekt mit Platz für parameterCount Out- und InOut-Parameter.
  */

  public SoapReturn(int parameterCount) {
    // A count of zero or less leaves only the result slot. For example, new SoapReturn(2) gives
    // three slots, and 1 and 2 are the valid positions.
    if (parameterCount > 0) {
      rp = new ReturnParameter[parameterCount + 1];
    }
    for(int i=0; i<rp.length;i++) {
      rp[i] = new ReturnParameter();
    }
    rp[0].name = "result";
  }

  // Ergebnis

  /**
  * Hierdurch wird der Rückgabetyp des Methodenaufrufs auf einen
  * bestimmten Java-Typen <code>type</code> gesetzt,
  * und der Default des <em>Typen</em> geändert.
  * Es wird per Default <code>result</code> der Name
  * dieses Parameters sein.
  */

  public void ret(Object data, Class type) {
    ret("result", data, type);
  }

  /**
  * Hierdurch wird der Rückgabetyp des Methodenaufrufs
  * (Name des Parameter) auf einen
  * bestimmten Java-Typen <code>type</code> gesetzt,
  * und gleichzeitig Default-Name und Default-Typ geändert.
  */

  public void ret(String name, Object data, Class type) {
    // Only slot 0 is changed, and the position check is not applied to it.
    rp[0].ret = RETURN;
    rp[0].name = name;
    rp[0].value = data;
    rp[0].type = type;
  }

  // Eingang

  /**
  * Markiert den Parameter an Position <code>position</code> als Eingangsparameter.
  * Ungültige Positionen werden ignoriert.
  */

  public void in(int position) {
    // Position 0 belongs to the result, so it is rejected here just like positions past the end.
    // Out-of-range calls do nothing.
    if (position < 1 || position >= rp.length) {
      return;
    } else {
      rp[position].ret = IN;
    }
  }

  // Inout

  /**
  * Wie {@link #ret(Object,Class) ret(Object,Class)}.
  */

  public void inout(int position, Object data, Class type) {
    if (position < 1 || position >= rp.length) {
      return;
    } else {
      // The name is left unchanged, so it stays null unless it was set before.
      rp[position].ret = INOUT;
      rp[position].value = data;
      rp[position].type = type;
    }
  }

  // Out

  /**
  * Wie {@link #ret(String,Object,Class) ret(String,Object,Class)}.
  */

  public void out(int position, String name, Object data, Class type) {
    if (position < 1 || position >= rp.length) {
      return;
    } else {
      rp[position].ret = OUT;
      rp[position].name = name;
      rp[position].value = data;
      rp[position].type = type;
    }
  }

  /**
  * Liefert das ReturnParameter-Array.
  */

  public ReturnParameter[] getReturn() {
    // This returns the internal array, so changes made through it affect this object.
    return rp;
  }

}
