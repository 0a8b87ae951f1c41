/*
 * Holds up to three PhotoObject references as one group. The fields are public and also reachable
 * through plain getters and setters with no checks, so any slot may be null.
 */
package com.dalvotor.gagamatch.me;

public class PhotoItem {

    public PhotoObject photo1;
    public PhotoObject photo2;
    public PhotoObject photo3;

    public PhotoObject getPhoto1() {
        return photo1;
    }

    public void setPhoto1(PhotoObject photo1) {
        this.photo1 = photo1;
    }

    public PhotoObject getPhoto2() {
        return photo2;
    }

    public void setPhoto2(PhotoObject photo2) {
        this.photo2 = photo2;
    }

    public PhotoObject getPhoto3() {
        return photo3;
    }

    public void setPhoto3(PhotoObject photo3) {
        this.photo3 = photo3;
    }


}
