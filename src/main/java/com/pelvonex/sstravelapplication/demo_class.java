/*
 * Holds one string given at construction and hands it back through getdata.
 */
package com.pelvonex.sstravelapplication;

public class demo_class {
    public demo_class(String jdata) {
        this.jdata = jdata;
    }

    String jdata;

    public String getdata(){
        return jdata;
    }
}
