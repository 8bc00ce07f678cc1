/*
 * Models a response body read with Gson: a success flag, a list of per-facility user records and
 * an error detail object. Every class here is Serializable, so the whole tree can be passed on as
 * one value. The nested classes are inner (non-static), so each instance belongs to an enclosing
 * User.
 */
package in.callaro.omg.ModelSchema;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable{

    @SuppressWarnings("unused")
    public class Users implements Serializable {

        /**
         * Annotated names here follow the capitalized keys of the input; ErrMsg's fields carry no
         * annotation except _class.
         */
        @SerializedName("UserFacilityID")
        public int userFacilityID;

        @SerializedName("FacilityName")
        public String facilityName;

        @SerializedName("Photo")
        public String photo;

        @SerializedName("Longitude")
        public double longitude;

        @SerializedName("Latitude")
        public double latitude;

        @SerializedName("GoalScored")
        public long goalScored;

        @SerializedName("IsLoggedIn")
        public boolean isLoggedIn;

        @SerializedName("TimeofUpload")
        public String timeofUpload;

        @SerializedName("Email")
        public String email;

        @SerializedName("FullName")
        public String fullName;

        @SerializedName("ScoreID")
        public int scoreID;




    }

    @SuppressWarnings("unused")
    public class ErrMsg implements Serializable {


        public String procName;

        public int lineNumber;

        public String serverName;

        public int number;

        public int state;

        public String name;

        public String message;

        /**
         * The key "class" is a Java keyword, so the field takes another name and the annotation
         * maps it back.
         */
        @SerializedName("class")
        public int _class;

        public String code;

    }
        public Boolean success;

        /**
         * Left null unless the parsed input supplies a list, so callers must check before
         * iterating.
         */
        public List<Users> data = null;

        public ErrMsg errMsg;



}
