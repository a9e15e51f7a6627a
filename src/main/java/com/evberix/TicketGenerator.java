/*
 * Builds tickets of 3 rows and 9 columns from the numbers 1 to 90 and serializes them into an
 * "@@"-separated payload. buildPayload asks generateTickets for up to six tickets per pool;
 * fillTickets recursively draws 15 shuffled numbers per ticket, buildColumns bins them by decade,
 * and fillRows pads the columns with -1 blanks, asking RemoteConfig to approve the layout. The
 * single shared instance keeps its scratch lists and counters in fields, so each generateTickets
 * call clears the list the previous call returned, and calls must not overlap.
 */
package com.evberix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class TicketGenerator {
	ArrayList<Integer> numbers = new ArrayList<Integer>();
	/**
	 * The 15-number draws accepted from the current pool, index-aligned with tickets so
	 * removeOldest can drop both together.
	 */
	private ArrayList<ArrayList<Integer>> chosenSets = new ArrayList<ArrayList<Integer>>();
	/**
	 * Each ticket is nine column lists of three entries, top to bottom, with -1 for a blank;
	 * generateTickets returns this very list.
	 */
	private ArrayList<ArrayList<ArrayList<Integer>>> tickets = new ArrayList<ArrayList<ArrayList<Integer>>>();
	/**
	 * Counts fillTickets calls in the current try; the 500th call ends the recursion.
	 */
	public int attempts = 0;
	private int retries = 0;
	
	private static TicketGenerator instance;

	public static TicketGenerator getInstance(){
		if(instance == null){
			instance = new TicketGenerator();
		}
		return instance;
	}
	private TicketGenerator(){
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
		new ArrayList<Integer>();
	}

	/**
	 * A total of 0 returns the header alone, because generateTickets then returns an empty list.
	 */
	public String buildPayload(int total,String name, int gameCode,int firstTicketNum){
		// The header is "1@@0@@name@@gameCode@@firstTicketNum@@", followed by one encoded ticket
		// and "@@" per ticket.
		String payload = "1@@0@@"+name+"@@"+gameCode+"@@";
		payload += firstTicketNum+"@@";
		ArrayList<ArrayList<ArrayList<Integer>>> allTickets = null;
		// One pool of 90 numbers yields at most six 15-number tickets, so larger counts draw a
		// fresh pool for each further six. For example, total 8 gives 6 + 2 and 14 gives 6 + 6 + 2.
		if(total <= 6){
			// The shared list is used directly; it is fully encoded below before any further
			// generateTickets call could clear it.
			allTickets = generateTickets(total);
		} else {

			// The clone is needed because generateTickets returns its shared list, which the
			// next call clears.
			allTickets = (ArrayList<ArrayList<ArrayList<Integer>>>) generateTickets(6).clone();
			for(int left = total-6; left > 0; left -= 6){
				// addAll copies the ticket references out, so clearing the shared list on the next
				// call leaves them intact.
				allTickets.addAll(generateTickets(Math.min(left, 6)));
			}
		}

		for (int i = 0; i < allTickets.size(); i++) {
			ArrayList<ArrayList<Integer>> ticket = allTickets.get(i);
			payload += encodeTicket(ticket)+"@@";
		}

		return payload;
	}
	/**
	 * Reads ticket.get(col).get(row), so every column must already hold the three entries fillRows
	 * leaves; cells come out as row 0 left to right, then rows 1 and 2.
	 */
	public String encodeTicket(ArrayList<ArrayList<Integer>> ticket){
		numbers.clear();
		for(int row=0;row<3;row++){
			for(int col=0;col<9;col++){
				numbers.add(ticket.get(col).get(row));
			}
		}
		return encode(numbers);
	}
	// Each number is written as the count of preceding blanks followed by two digits.
	private String encode(ArrayList<Integer> numbers){
		String encoded = "";
		int blanks = 0;
		// Example: [-1, 5, -1, -1, 23] gives "105" then "223", so "105223". Blank runs continue
		// across row boundaries, trailing blanks are dropped, and TicketRow.decode reads each
		// count as a single digit.
		for(int i=0;i<numbers.size();i++){
			int num = numbers.get(i);
			if(num != -1){
				String value = ""+num;
				if(num < 10){
					value = "0"+num;
				}
				encoded += blanks+value;
				blanks = 0;
			} else {
				blanks++;
			}
		}
		return encoded;
	}
	public ArrayList<ArrayList<ArrayList<Integer>>> generateTickets(int total){
		// Each try resets all shared state and starts from a fresh pool of 1 to 90; 1000 failed
		// tries give null.
		for(int tries=0;tries<1000;tries++){
			chosenSets.clear();
			tickets.clear();
			attempts =0;
			retries = 0;
			ArrayList<Integer> pool = createNumberPool();
			fillTickets(pool, total);
			if(tickets.size() == total){
				return tickets;
			}
		}
		return null;
	}
	/**
	 * Always returns null, so callers read the outcome from tickets. An accepted draw recurses on
	 * the remaining numbers, while a rejected one reshuffles the same pool.
	 */
	public ArrayList<Integer> fillTickets(ArrayList<Integer> numbers, int total){
		attempts++;
		if(attempts!=500 && tickets.size()!= total){
			Collections.shuffle(numbers);
			// Working on a copy keeps all 15 drawn numbers in numbers if buildColumns rejects
			// them.
			ArrayList<Integer> left = (ArrayList<Integer>) numbers.clone();
			ArrayList<Integer> list = new ArrayList<Integer>();
			for(int i=0;i<15;i++){
				list.add(left.remove(0));
			}
			ArrayList<ArrayList<Integer>> ticket = null;
			ticket = buildColumns(list);
			if(ticket != null){
				retries=0;
				chosenSets.add(list);
				tickets.add(ticket);
				return fillTickets(left, total);
			} else {
				retries++;
				if(retries > 1){
					// With 90 numbers, five accepted tickets leave exactly 15, so the sixth draw
					// has no choice; after two straight rejections the oldest ticket's numbers go
					// back, giving 30 to draw from.
					if(chosenSets.size()>=5){
						retries = 0;
						numbers = removeOldest(numbers);
					}
				}
				return fillTickets(numbers, total);
			}
		}
		return null;
	}
	private ArrayList<Integer> removeOldest(ArrayList<Integer> numbers){
		// Removing index 0 from both lists keeps chosenSets and tickets aligned; the set's numbers
		// are appended to the caller's pool in place.
		ArrayList<Integer> oldSet = chosenSets.remove(0);
		tickets.remove(0);
		for(int i=0;i<oldSet.size();i++){
			numbers.add(oldSet.get(i));
		}
		return numbers;
	}
	private ArrayList<Integer> createNumberPool(){
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for(int i=1;i<=90;i++){
			numbers.add(i);
		}
		return numbers;
	}
	/**
	 * Sorts the draw in place and bins it by decade, from 1–9 in column 0 to 80–90 in column 8.
	 * Because the input is sorted, the first number of a new decade means the previous column is
	 * final, and an empty one there rejects the draw, so each column holds one to three numbers
	 * and at most one holds three. Fifteen numbers then split as one triple, four pairs and four
	 * singles, or as six pairs and three singles.
	 */
	private ArrayList<ArrayList<Integer>> buildColumns(ArrayList<Integer> numbers){

		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int count4 = 0;
		int count5 = 0;
		int count6 = 0;
		int count7 = 0;
		int count8 = 0;
		int count9 = 0;
		int fullColumns = 0;
		ArrayList<ArrayList<Integer>> columns = new ArrayList<ArrayList<Integer>>();
		ArrayList<Integer> thirds = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			columns.add(new ArrayList<Integer>());
			thirds.add(0);
		}

		Collections.sort(numbers);
		for(int a=0;a<numbers.size();a++){
			int number = numbers.get(a);
			if(number < 10){
				count1++;
				columns.get(0).add(number);
				if(count1 < 3){
					continue;
				} else if(count1 == 3){
					// fullColumns counts columns that reached three numbers, and a second one rejects
					// the set.
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 20){
				if(columns.get(0).size() == 0 || columns.get(0).size() > 3){
					return null;
				}
				count2++;
				columns.get(1).add(number);
				if(count2 < 3){
					continue;
				} else if(count2 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 30){
				if(columns.get(1).size() == 0 || columns.get(1).size() > 3){
					return null;
				}
				count3++;
				columns.get(2).add(number);
				if(count3 < 3){
					continue;
				} else if(count3 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 40){
				if(columns.get(2).size() == 0 || columns.get(2).size() > 3){
					return null;
				}
				count4++;
				columns.get(3).add(number);
				if(count4 < 3){
					continue;
				} else if(count4 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 50){
				if(columns.get(3).size() == 0 || columns.get(3).size() > 3){
					return null;
				}
				count5++;
				columns.get(4).add(number);

				if(count5 < 3){
					continue;
				} else if(count5 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 60){
				if(columns.get(4).size() == 0 || columns.get(4).size() > 3){
					return null;
				}
				count6++;
				columns.get(5).add(number);

				if(count6 < 3){
					continue;
				} else if(count6 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 70){
				if(columns.get(5).size() == 0 || columns.get(5).size() > 3){
					return null;
				}
				count7++;
				columns.get(6).add(number);

				if(count7 < 3){
					continue;
				} else if(count7 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 80){
				if(columns.get(6).size() == 0 || columns.get(6).size() > 3){
					return null;
				}
				count8++;
				columns.get(7).add(number);

				if(count8 < 3){
					continue;
				} else if(count8 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			} else if(number < 91){
				if(columns.get(7).size() == 0 || columns.get(7).size() > 3){
					return null;
				}
				count9++;
				columns.get(8).add(number);
				if(count9 < 3){
					continue;
				} else if(count9 == 3){
					if(fullColumns == 1){
						return null;
					}
					fullColumns++;
					continue;
				} else {
					return null;
				}
			}
		}
		// Column 8 has no later decade to check it, so it is tested here.
		if(columns.get(8).size() != 0 && columns.get(8).size() <= 3){
			if(fillRows(columns,40)){
				return columns;
			} else {
				return null;
			}
		}

		return null;
	}
	// Pads each column with blanks (-1) to three rows; retries up to count times until the rows are balanced.
	private boolean fillRows(ArrayList<ArrayList<Integer>> columns, int count){
		if(count==0){
			return false;
		}
		// Strips blanks left by a failed earlier pass; remove(j) with an int removes by position,
		// and j-- revisits the element that shifted into that slot.
		for(int i=0;i<columns.size();i++){
			ArrayList<Integer> column = columns.get(i);
			for(int j=0;j<column.size();j++){
				if(column.get(j)==-1){
					column.remove(j);
					j--;
				}
			}
		}

		// A shallow copy: its column lists are the same objects as in columns, so padding them
		// here fills the lists that buildColumns returns.
		ArrayList<ArrayList<Integer>> columns1 = (ArrayList<ArrayList<Integer>>) columns.clone();
		Random rand = new Random();
		// Indices are kept as strings so that openColumns.remove(i+"") removes by value; with
		// Integer elements, remove(int) would remove by index.
		ArrayList<String> openColumns = new ArrayList<String>();
		for(int i=0;i<9;i++){
			openColumns.add(i+"");
		}
		int triples = 0;

		// tripleColumn ends as the last column holding three numbers, or -1 if there is none.
		int tripleColumn = -1;
		for(int i=0;i<9;i++){
			if(columns1.get(i).size()==3){
				openColumns.remove(i+"");
				triples++;
				tripleColumn=i;
			}
		}
		ArrayList<Integer> chosen = new ArrayList<Integer>();
		// chosen is not read after this loop; what carries forward is the last shuffled order of
		// openColumns, reshuffled up to 20 times until RemoteConfig accepts it.
		for(int l=0;l<20;l++){
			chosen.clear();
			if(tripleColumn!=-1){
				chosen.add(tripleColumn);
			}
			Collections.shuffle(openColumns);
			int i=0;
			while(true){
				int num = Integer.parseInt(openColumns.get(i++));
				chosen.add(num);
				if(chosen.size()==5){
					break;
				}
			}
			Collections.sort(chosen);
			if(RemoteConfig.getInstance().isNoConsecutiveRun(chosen,tripleColumn,openColumns)==true){
				break;
			}
		}

		// add counts numbers in row 1, starting at one when a triple column exists, and triples
		// counts columns whose top cell holds a number. Until five tops are filled, columns keep
		// their first number on top; after that each column gets a blank on top, so a completed
		// pass leaves exactly five numbers in row 0.
		int add = triples;
		for(int i=0;i<openColumns.size();i++){
			int column = Integer.parseInt(openColumns.get(i));
			if(triples==5){
				if(columns1.get(column).size()==2){
					columns1.get(column).add(0, -1);
					add++;
					// A sixth number in row 1 abandons this pass.
					if(add>5){
						return fillRows(columns,count-1);
					}
				} else if(columns1.get(column).size() == 1){
					columns1.get(column).add(0, -1);
					if(add==5){
						columns1.get(column).add(1, -1);
					} else {
						int dir = rand.nextInt(2)+1;
						columns1.get(column).add(dir, -1);
						if(dir==2){
							add++;
						}
					}
				}  
			} else {

				if(columns1.get(column).size()==2){
					if(add==5){
						columns1.get(column).add(1, -1);
					} else {
						// dir 1 gives [a, -1, b] and dir 2 gives [a, b, -1], which puts b in row
						// 1.
						int dir = rand.nextInt(2)+1;
						columns1.get(column).add(dir, -1);
						triples++;
						if(dir==2){
							add++;
						}
					}
				} else if(columns1.get(column).size()==1){
					columns1.get(column).add(1, -1);
					columns1.get(column).add(2, -1);
					triples++;
				}
			}
		}

		// The pass is accepted only when row 1 holds exactly five numbers and RemoteConfig
		// approves rows 0, 1 and 2. After 40 failed passes, buildColumns gets false.
		int rowOneCount=0;
		// columns shares its inner lists with columns1, so this counts the padded cells.
		for(int i=0;i<9;i++){
			if(columns.get(i).get(1)!=-1){
				rowOneCount++;
			}
		}
		if(rowOneCount==5 && RemoteConfig.getInstance().isColumnValid(columns1,0) && RemoteConfig.getInstance().isColumnValid(columns1,1) && RemoteConfig.getInstance().isColumnValid(columns1,2)){
			return true;
		}

		return fillRows(columns,count-1);
	}
}
