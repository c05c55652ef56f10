package accountdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A provisioned account of the signed-in user, by its uid.
 */
@Entity
public class AccountEntity {

    @PrimaryKey
    @NonNull
    public String uid = "";

    public String phoneNumber;
}
