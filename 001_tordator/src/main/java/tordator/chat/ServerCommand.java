package tordator.chat;

/**
* <p>ServerCommand defines the interface of the Commands.</p>
*/

interface ServerCommand {
    /**
     * Tell each class instance who their server is, after construction.
     * @param newServer The PChatServer
     */
    public void setServer(PChatServer newServer);

    /**
     * Execute the command
     */
    public void execute(String msg);

}
