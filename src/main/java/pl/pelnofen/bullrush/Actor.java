package pl.pelnofen.bullrush;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bazowa klasa dla obiektow ktore maja byc wyswetlane i wykonuja akcje w grze
 */
public abstract class Actor extends Sprite {

  private float vX; // wektor przesunieca w poziomie
  private float vY; // wektor przesunieca w pionie
  private boolean active = true; // okresla czy aktor obslugiwany

  public Actor() {
  }

  public Actor(Bitmap file, int width, int height) {
    super(file, width, height);
  }

  /**
   * Aktualizuje aktora
   */
  public void upDate() {
    // Moves by the velocity once per call, so speed is in pixels per update, not per unit of time.
    super.move(vX, vY);
  }

  /**
   * Rysuje aktora
   */
  public void render(Canvas canvas, float timeElapsed) {
    // timeElapsed is ignored, and the sprite is drawn with a null Paint.
    draw(canvas, null);
  }

  /**
   * Okresla czy aktor jest active
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Ustawia czy aktor ma byc aktywny
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Zwraca aktualny wektor przesunieca w poziomie
   */
  public float getVx() {
    return vX;
  }

  /**
   * Ustawia wektor przesunieca w poziomie
   */
  public void setVx(float vX) {
    this.vX = vX;
  }

  /**
   * Dodaje (odejmue) do wektora przesuniecia w poziomie wartosc
   */
  public void addVx(float vX) {
    // Adds to the velocity, so calling this on every update gives acceleration, for example
    // gravity.
    this.vX += vX;
  }

  /**
   * Zwraca aktualny wektor przesunieca w pionie
   */
  public float getVy() {
    return vY;
  }

  /**
   * Ustawia wektor przesunieca w pionie
   */
  public void setVy(float vY) {
    this.vY = vY;
  }

  /**
   * Dodaje (odejmue) od wektora przesunieca w pionie wartosc
   */
  public void addVy(float vY) {
    this.vY += vY;
  }

  public void surfaceChanged(int w, int h) {

  }

  /**
   * Each subclass releases its own resources here.
   */
  public abstract void recycle();
}
