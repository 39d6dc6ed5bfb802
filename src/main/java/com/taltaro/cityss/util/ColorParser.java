package com.taltaro.cityss.util;

public abstract class ColorParser
{
  /**
   * Converts a string in Hexadecimal format (i.e #FF00AA) into
   * color integer to be used by android as a color.
   * @param colorInHex Color in hexadecimal format (no alpha)
   * @return Color, to set as ForeColor of BackColor
   */
  public static int parseColor(final String colorInHex)
  {
    return parseColorWithPrefix(colorInHex, "FF");
  }
  public static int parseColorWithPrefix(final String colorInHex, final String alphaLevel)
  {
    // The "#" is replaced by the alpha prefix, so "#FF00AA" becomes "FFFF00AA", an opaque color.
    // Without a "#", no alpha is added.
    final long colorLong= Long.parseLong(colorInHex.replace("#", alphaLevel),16);
    // The cast keeps the low 32 bits, so an alpha of FF gives a negative int, as Android color
    // ints expect.
    return (int) colorLong;
  }
}
