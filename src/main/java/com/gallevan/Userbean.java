package com.gallevan;

/**
 * One option of a selector: the id sent to products.php and the name shown in the spinner.
 */
public class Userbean
{
    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
