package main.tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import messif.data.DataObject;

/**
 * Helpers for the data objects of protein chains.
 */
public class ToolsProteins {

    /**
     * Wraps a protein chain's object into a new object.
     *
     * @param newObjectName name of the field of the new object that holds obj
     * @param obj the protein chain's object
     * @param intIdFromDatabase the new object's ID is the chain's integer ID from the database (table proteinChain), else obj's ID
     * @param st statement of the proteins database
     * @return the new object
     * @throws SQLException when the database fails or lacks the chain
     */
    public static DataObject wrapProteinObject(String newObjectName, DataObject obj, boolean intIdFromDatabase, Statement st) throws SQLException {
        String id = obj.getID();
        if (intIdFromDatabase) {
            try (ResultSet rs = st.executeQuery("SELECT intId FROM proteinChain WHERE gesamtId = '" + id.replace("'", "''") + "'")) {
                if (!rs.next()) {
                    throw new SQLException("No integer ID of the chain " + id);
                }
                id = Integer.toString(rs.getInt(1));
            }
        }
        return DataObject.addField(new DataObject(id), newObjectName, obj);
    }
}
