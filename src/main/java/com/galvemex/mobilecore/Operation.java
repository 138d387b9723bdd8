package com.galvemex.mobilecore;

/** A unit of work the core puts on a SequentialDispatchQueue. */
public interface Operation {
    void execute();
}
