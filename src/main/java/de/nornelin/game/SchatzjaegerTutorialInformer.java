/*
 * For round 1 only, this replaces the base setup with fixed draft cards for three players, two
 * deck positions, displayed treasures and displayed goblins, so the tutorial always starts the
 * same way; later rounds keep the base setup. los lets the base start run and then sets player 1
 * as start player.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;

import java.io.Serializable;

public class SchatzjaegerTutorialInformer  extends SchatzjaegerInformer implements Serializable{

	@Override
	/*
	 * fixed cards, treasures and goblins for the first round
	 */
	public void initRound() {
		super.initRound();
		
		if(round==1){
			schupfKarten[0].setElementAt(14 , 0);
			schupfKarten[0].setElementAt(29 , 1);
			schupfKarten[0].setElementAt(55 , 2);
			schupfKarten[0].setElementAt(11 , 3);
			schupfKarten[0].setElementAt(34 , 4);
			schupfKarten[0].setElementAt(53 , 5);
			schupfKarten[0].setElementAt(17 , 6);
			schupfKarten[0].setElementAt(40 , 7);
			schupfKarten[0].setElementAt(59 , 8);
			schupfKarten[1].setElementAt(5 , 0);
			schupfKarten[1].setElementAt(42 , 1);
			schupfKarten[1].setElementAt(58 , 2);
			schupfKarten[1].setElementAt(13 , 3);
			schupfKarten[1].setElementAt(37 , 4);
			schupfKarten[1].setElementAt(43 , 5);
			schupfKarten[1].setElementAt(22 , 6);
			schupfKarten[1].setElementAt(27 , 7);
			schupfKarten[1].setElementAt(58 , 8);
			schupfKarten[2].setElementAt(10 , 0);
			schupfKarten[2].setElementAt(45 , 1);
			schupfKarten[2].setElementAt(51 , 2);
			schupfKarten[2].setElementAt(26 , 3);
			schupfKarten[2].setElementAt(50 , 4);
			schupfKarten[2].setElementAt(52 , 5);
			schupfKarten[2].setElementAt(4 , 6);
			schupfKarten[2].setElementAt(28 , 7);
			schupfKarten[2].setElementAt(54 , 8);
			
			kartenStapel.setElementAt(18,0);
			kartenStapel.setElementAt(2,1);
			
			// Every displayed treasure goes back to the pool first; the fixed ones are then placed
			// and removed from the pool before it is mixed.
			for(int i=0;i<auslage.length;i++){
				for(int j=0;j<auslage[i].length;j++)
					schaetze.addElement(auslage[i][j]);
			}	
			auslage[0][0]=24;
			auslage[0][1]=10;
			auslage[1][0]=45;
			auslage[1][1]=4;
			auslage[2][0]=22;
			auslage[2][1]=26;
			schaetze.removeElement(45);
			schaetze.removeElement(26);
			schaetze.removeElement(24);
			schaetze.removeElement(22);
			schaetze.removeElement(10);
			schaetze.removeElement(4);
			schaetze.mix();
			
			// The goblin display, values, money and stack are rebuilt from scratch, not taken from
			// the base setup.
			auslageGoblins=new int[3];
			auslageGoblinValues=new byte[3][4];
			goblinGeld=new int[3];
			goblinsStapel=new IntVector();
			// Adds anzGob[0] copies of each goblin type; goblinOffsets[0]+ty-goblinOffsets[0] is
			// just ty.
			for(int ty=goblinOffsets[0];ty<goblinOffsets[0]+anzGob[0].length;ty++)
				for(int cou=0;cou<anzGob[0][ty-goblinOffsets[0]];cou++)
					goblinsStapel.addElement(goblinOffsets[0]+ty-goblinOffsets[0]);
			auslageGoblins[0]=6;
			auslageGoblins[1]=1;
			auslageGoblins[2]=3;
			goblinsStapel.removeElement(16);
			goblinsStapel.removeElement(9);
			goblinsStapel.removeElement(4);
			goblinsStapel.mix();
			// Runs only after the fixed goblins and the mixed stack are in place.
			modifyGoblins(); 
		}
		
		
	}

	@Override
	public void los() {
		super.los();
		// Set after super.los, so it replaces whatever start player the base chose.
		startSpieler=1;
		
	}
	
}
