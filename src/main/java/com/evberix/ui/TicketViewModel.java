/*
 * Parses single-player ticket payloads and collects valid tickets in LiveData for observers.
 * parseTickets reports a ticket count other than one through statusCode and returns no tickets in
 * that case. addTickets appends to the current list and republishes only tickets whose isValid
 * flag is set. Both LiveData values are set with setValue, so these methods must run on the main
 * thread.
 */
package com.evberix.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evberix.pojo.game.TicketTamGenDTO;
import com.evberix.ticket.TicketNumber;

import java.util.ArrayList;

public class TicketViewModel extends AndroidViewModel {
    /**
     * Starts as an empty list so that addTickets can call getValue and append without a null
     * check.
     */
    public MutableLiveData<ArrayList<TicketTamGenDTO>> validTickets;
    public MutableLiveData<Integer> statusCode;

    public TicketViewModel(Application application) {
        super(application);
        validTickets = new MutableLiveData<>();
        validTickets.setValue(new ArrayList<>());
        statusCode = new MutableLiveData<>();
    }

    private void filterValid(ArrayList<TicketTamGenDTO> tickets) {
        ArrayList<TicketTamGenDTO> ticketsCopy = new ArrayList<>();
        for (int i = 0; i < tickets.size(); i++) {
            if (tickets.get(i).isValid){
                ticketsCopy.add(tickets.get(i));
            }
        }
        validTickets.setValue(ticketsCopy);
    }

    /**
     * Appends to the current list in place, then publishes a filtered copy. Duplicates are not
     * checked. Invalid tickets are dropped from the published list and do not return on later
     * adds.
     */
    public void addTickets(ArrayList<TicketTamGenDTO> newTickets){
        ArrayList<TicketTamGenDTO> old = validTickets.getValue();
        old.addAll(newTickets);
        filterValid(old);
    }


    /**
     * The payload is split on "@@": count, player name, game code, number, first ticket index,
     * then one token per ticket. A null or empty string, or one that does not parse, returns an
     * empty list and leaves statusCode alone.
     */
    public ArrayList<TicketTamGenDTO> parseTickets(String ticketStr) {

        System.out.println("ticketStr is"+ticketStr);
        ArrayList<TicketTamGenDTO> tickets = new ArrayList<>();
        if (ticketStr != null && ticketStr.length() > 0) {
            try {
                String[] tokens = ticketStr.split("@@");
                String playerName;
                int ticketCount =Integer.parseInt(tokens[0]);
                // A first token above 1 sets the code 1000 and one below 1 sets 1001; for example,
                // "2@@..." yields an empty list with 1000. A valid count leaves statusCode at its
                // previous value.
                if (ticketCount>1) {
                    statusCode.setValue(1000);
                    return tickets;
                }else if (ticketCount<1){
                    statusCode.setValue(1001);
                    return tickets;
                }else {
                    playerName = tokens[1];
                }
                String gameCode = tokens[2];
                int number = Integer.parseInt(tokens[3]);
                int ticketIndex = Integer.parseInt(tokens[4]);
                TicketNumber ticketNumber  = new TicketNumber(number,gameCode);
                for (int i = 5; i < tokens.length; i++) {
                    TicketTamGenDTO ticket = new TicketTamGenDTO(tokens[i],ticketNumber.getGameCode(),ticketNumber.getPaddedNumber(),ticketIndex);
                    tickets.add(ticket);
                    ticketIndex++;
                }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                // A payload whose fields or ticket tokens do not parse gives no tickets.
                return new ArrayList<>();
            }
        }


        return tickets;
    }

    public LiveData<ArrayList<TicketTamGenDTO>> getValidTickets() {
        return validTickets;
    }
    public LiveData<Integer> getStatusCode() {
        return statusCode;
    }

}
