//
// Roam objects is a manager to roam between chat groups and help in managing them
//
public class RoamObject 
{
    private long lastRoamTime;   // last time we changed rooms

    //  roams to one of the global or private rooms
    public void roamToRoom(boolean global, String roomName){
    }

    // query for avilable channels to roam to
    public void queryChannels(){
    }

    // The method does a generic user query
    public void queryUsers(String uname){
    }

    /**
     * Search variant of the user query, taking the same user name argument as queryUsers.
     */
    public void querySearchUsers(String uname){
    }
}
