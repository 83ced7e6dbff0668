/*
 * Event value that RequestCommands posts after each password request.
 */
package com.telvito.bean;

/**
 * Outcome of the password request: result 1 on success with the passwords one a line in command,
 * 2 on failure.
 */
public class RequestCommandsResult {
    private int result;
    /**
     * Null on failure, because RequestCommands sets it only together with result 1.
     */
    private String command;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
