package com.landeto.gdm.telephony.core.room.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One reporter event kept until it is sent to its destination.
 */
@Entity
public class ReporterEventEntity {

    @PrimaryKey(autoGenerate = true)
    public long uid;

    @NonNull
    public String eventName = "";

    @NonNull
    public String eventAttributes = "";

    @NonNull
    public String destination = "";
}
