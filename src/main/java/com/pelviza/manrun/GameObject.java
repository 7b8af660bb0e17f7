package com.pelviza.manrun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * One thing of the game: a score-table row, the runner, a house, a piece of land, a tree, a coin
 * or an obstacle. ManRun reads and writes the fields directly.
 */
public class GameObject {

	public float x, y, z, width, height, depth, size, yStart, scaleX, scaleY, scaleZ, angle;
	public int type, run, score, count;
	public long attr;
	public String name, textPlace, textUser, textRun, textScores, textTime;
	public boolean posLeft, posCenter, posRight, jump, remove;
	
	public Model model;
	public ModelInstance inst;
	public AnimationController animation;
	public Material mat;
	public TextureAttribute texAttr;
	public Color color;
	public Image img;
	public Label lbl;

}
