package android.imobie.com.communicate;

import android.imobie.com.android.imobiel.com.db.IOperaDb;

import java.io.File;

public class DeleteHelper {

    /** Deletes the file and its row: "0000" when both are gone, else "0002". */
    public String deleteFileAndDbRecord(IOperaDb<?> operaDb, String url, String id) {
        File file = new File(url);
        file.delete();
        boolean rowDeleted = operaDb.delete(id);
        return rowDeleted && !file.exists() ? "0000" : "0002";
    }
}
