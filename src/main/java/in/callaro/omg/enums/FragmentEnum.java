/*
 * Names the app's screens, each with a display label that toString returns in place of the
 * constant's name.
 */
package in.callaro.omg.enums;

public enum FragmentEnum {
    SIGNIN("Sign In"),
    OPTIONS("Options"),
    VALIDATE("Validate"),
    SCORE("Score"),
    SETTINGS("Settings");

    private String stringValue = "";
    FragmentEnum(String stringValue){
        this.stringValue = stringValue;
    }

    @Override
    public String toString(){
        return this.stringValue;
    }
}
