/*
 * Stand-in for the JQ (Jiqian) printer SDK's model list (not served); see JQPrinter.
 */
package com.priberix.gaprinter.vendor.jq.printer;

public class Printer_define {
    public enum PRINTER_MODEL {
        JLP351
    }
}
