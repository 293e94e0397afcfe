/*
 * Holds an integer point and a speed, printing the given speed and raising a zero speed to 1.
 */
package com.rallevel.calendar.weather.entities;

import android.graphics.Point;

public class Motion{
    public Point position;
    public int speed;
    public Motion(int x , int y , int speed){
        this.position = new Point(x , y);
        System.out.println("Speed:"+speed);
        this.speed = speed;
        if(speed == 0){
            this.speed = 1;
        }
    }
}
