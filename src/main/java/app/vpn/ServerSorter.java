/*
 * Sorts server lists in place by ping. The nested comparator ranks plain integer pings in
 * ascending order and places every non-numeric ping after them. sortByPing hands back the same
 * list object it was given, so callers holding that list see the new order.
 */
package app.vpn;

import app.model.ServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ServerSorter {

    private static ServerSorter instance=null;
    private ServerSorter(){

    }

    public static ServerSorter getInstance(){
        if(instance==null){
            instance = new ServerSorter();
        }

        return instance;
    }

    /**
     * Collections.sort is stable, so servers with equal pings, or with pings that are not numbers,
     * keep their original relative order.
     */
    public ArrayList<ServerInfo> sortByPing(ArrayList<ServerInfo> list){
        Collections.sort(list, new PingComparator());

        return list;
    }

    class PingComparator implements Comparator<ServerInfo>{


        @Override
        public int compare(ServerInfo o1, ServerInfo o2) {
            try{
                String ping1 = o1.getPing();
                String ping2 = o2.getPing();

                // Pings must be plain integers. "120ms", null or any other text sorts after every
                // number, and such pings compare as equal to each other.
                if(pingValue(ping1)>pingValue(ping2)){
                    return 1;
                }else if(pingValue(ping1)<pingValue(ping2)){
                    return -1;
                }else{
                    return 0;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Integer.parseInt(null) also throws NumberFormatException, so null maps to
         * Integer.MAX_VALUE like any other text. A real ping of 2147483647 ties with them.
         */
        private int pingValue(String ping) {
            try{
                return Integer.parseInt(ping);
            }catch (NumberFormatException e){
                return Integer.MAX_VALUE;
            }
        }
    }


}
