/*
 * Models a validation response with the same success, data and errMsg shape as User but its own
 * record type. In that record, latitude and longitude are strings rather than doubles.
 */
package in.callaro.omg.ModelSchema;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ValidationDetails implements Serializable{

    public class ErrMsg implements Serializable{

        public String procName;

        public int lineNumber;

        public String serverName;

        public int number;

        public int state;

        public String name;

        public String message;

        /**
         * "class" is a Java keyword, so the annotation maps the key onto _class.
         */
        @SerializedName("class")
        public int _class;

        public String code;
    }

    public class Users implements Serializable{



        public int userID;

        public Boolean isMapped;

        /**
         * Only this field and scoreResourceID carry explicit JSON names; the rest match their Java
         * names as written.
         */
        @SerializedName("UserFacilityID")
        public int userFacilityID;

        public int facilityID;

        public String facilityName;

        public String updatedDate;

        public String photo;



        @SerializedName("ScoreResourceID")
        public int scoreResourceID;

        public boolean isLoggedIn;

        public String latitude;

        public String longitude;
    }

    public Boolean success;

    /**
     * Stays null when no list is supplied.
     */
    public List<Users> data = null;

    public ErrMsg errMsg;
}
