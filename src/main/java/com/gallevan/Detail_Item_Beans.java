package com.gallevan;

/**
 * One line of a product's details: a field's name and its value.
 */
public class Detail_Item_Beans
{
    String fieldname;
    String fieldvalue;

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getFieldvalue() {
        return fieldvalue;
    }

    public void setFieldvalue(String fieldvalue) {
        this.fieldvalue = fieldvalue;
    }
}
