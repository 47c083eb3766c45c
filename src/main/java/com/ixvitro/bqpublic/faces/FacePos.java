/*
 * Plain holder of one face's span and index; the public fields can still be changed after
 * construction.
 */
package com.ixvitro.bqpublic.faces;

/**
 * Where a face sits in a text: the span start..end (including the "/") and the face index.
 */
public class FacePos {
    public int start;
    public int end;
    public int id;

    public FacePos(int start, int end, int id) {
        this.start = start;
        this.end = end;
        this.id = id;
    }
}
