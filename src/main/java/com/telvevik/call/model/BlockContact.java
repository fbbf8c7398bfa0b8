package com.telvevik.call.model;

/**
 * A contact or a caller that can be put in the block list. Only the number is stored as the key.
 */
public class BlockContact {
    public String name;
    public String number;

    public BlockContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * The upper-case first letter of the name (the number when there is no name), or "#" when it
     * does not start with a letter. Never null.
     */
    public String getSortKey() {
        String text = name != null && name.length() > 0 ? name : number;
        if (text == null || text.length() == 0 || !Character.isLetter(text.charAt(0))) {
            return "#";
        }
        return text.substring(0, 1).toUpperCase();
    }
}
